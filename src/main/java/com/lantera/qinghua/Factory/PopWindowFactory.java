package com.lantera.qinghua.Factory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lantera.qinghua.utils.DensityUtils;

/**
 * Static helpers that build PopupWindows. Some also show the window at once, others return it
 * unshown so the caller chooses where to show it.
 */
public class PopWindowFactory {
    public static PopupWindow createStandPopWindow(View mView,Resources mResources,View mView2){
        // 320 dp is converted to pixels for the current screen, so the dialog keeps the same
        // physical width on every density.
        int width=DensityUtils.dp2px(320);
        int hight=WindowManager.LayoutParams.WRAP_CONTENT;
        return createPopWindow(mView,width,hight,mResources,mView2, Gravity.CENTER);

    }

    /**
     * The last constructor argument, true, makes the window focusable. The window is shown right
     * away over mView2's window at the given gravity, with no offset.
     */
    public static PopupWindow createPopWindow(View mView, int width, int hight,Resources mResources,View mView2,int where) {
        PopupWindow  mPopupWindow=new PopupWindow(mView,width,hight,true);
        mPopupWindow.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        // An outside tap only dismisses the window when a background is set. A BitmapDrawable over
        // a null bitmap gives it one without painting anything.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(mView2, where, 0,0);
        return mPopupWindow;
    }

    public static PopupWindow createCallServicePopWindow(View mView,Resources mResources){
        int width= DensityUtils.dp2px(220);
        return createPopWinNoLocation(mView,mResources,width);
    }
    public static PopupWindow createGiftPopup(View mView,Resources mResources,View mView2){
       return createPopWinNoLocation(mView,mResources,mView2);
    }

    public static PopupWindow createMiniHomePagerPopup(View mView,Resources mResources,int hight,View mView2){
        // The width comes from mView2, so mView2 must already be laid out; before layout
        // getWidth() returns 0.
        PopupWindow miniHomePagerPopup=new PopupWindow(mView,mView2.getWidth(),hight,true);
        miniHomePagerPopup.setTouchable(true);
        miniHomePagerPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        miniHomePagerPopup.setOutsideTouchable(true);
        miniHomePagerPopup.showAtLocation(mView2, Gravity.BOTTOM| Gravity.LEFT, 0,0);
        return miniHomePagerPopup;

    }



    /**
     * Built but not shown; the caller must show it. Height fills the parent and width matches
     * mView2.
     */
    private static PopupWindow createPopWinNoLocation(View mView, Resources mResources, View mView2) {
        PopupWindow sendGiftPopup=new PopupWindow(mView,mView2.getWidth(),WindowManager.LayoutParams.MATCH_PARENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }


    /**
     * Same as above, but with a fixed pixel width and a height that wraps its content.
     */
    private static PopupWindow createPopWinNoLocation(View mView, Resources mResources, int width) {
        PopupWindow sendGiftPopup=new PopupWindow(mView,width,WindowManager.LayoutParams.WRAP_CONTENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }

    public static PopupWindow createGoldMicPocWin(View mView, Resources mResources, View mView2) {
        return createPopwindowMatchParent(mView,mResources,mView2);
    }
    public static PopupWindow createBSJPopupWindow(View mView, Resources mResources, View mView2) {
        return  createPopwindowMatchParent(mView,mResources,mView2);
    }

    public static PopupWindow createRosePopupWindow(View mView, Resources mResources, View mView2) {
        return  createPopwindowMatchParent(mView,mResources,mView2);
    }
    public static PopupWindow createDCQAWPopupWindow(View mView, Resources mResources, View mView2) {
        return  createPopwindowMatchParent(mView,mResources,mView2);
    }
    public static PopupWindow createCoinAnimation(View mView, Resources mResources, View mView2) {
        return  createPopwindowMatchParent(mView,mResources,mView2);
    }

    /**
     * Not focusable, and outside taps do not dismiss it, so touches on the screen behind stay
     * live. It is shown immediately with mView2 as the anchor.
     */
    private static PopupWindow createPopwindowMatchParent(View mView, Resources mResources, View mView2) {
        PopupWindow mPopupWindow=new PopupWindow(mView,mView2.getWidth(),WindowManager.LayoutParams.MATCH_PARENT,true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(mView2, Gravity.LEFT, 0, 0);
        return mPopupWindow;
    }

    public static PopupWindow createGiftPopup(View mView,Resources mResources){
        int width=DensityUtils.dp2px(340);
      return createPopWinNoLocation(mView,mResources,width);
    }
    /**
     * Width is mView2's width plus extraWidth pixels, e.g. 720 + 40 = 760.
     */
    public static PopupWindow createGiftPopup(View mView,Resources mResources,int extraWidth,View mView2){
        PopupWindow sendGiftPopup=new PopupWindow(mView,mView2.getWidth()+extraWidth,WindowManager.LayoutParams.MATCH_PARENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }
}
