/*
 * Builds PopupWindows for the app's dialogs and overlays, each holding a given content view on an
 * empty BitmapDrawable background. Some builders show the window at once over parent's window, and
 * others return it unshown for the caller to place. Widths come either from a dp value passed
 * through DensityUtils.dp2px or from parent.getWidth(), which needs parent already laid out. The
 * public creators hand their shared setup to the overloads of createPopWinNoLocation and to
 * createPopwindowMatchParent.
 */
package com.lantera.qinghua.Factory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lantera.qinghua.utils.DensityUtils;

public class PopWindowFactory {
    /**
     * Builds a centered window 320 dp wide whose height wraps its content, and shows it right away
     * over parent.
     */
    public static PopupWindow createStandPopWindow(View contentView,Resources mResources,View parent){
        int width=DensityUtils.dp2px(320);
        int hight=WindowManager.LayoutParams.WRAP_CONTENT;
        return createPopWindow(contentView,width,hight,mResources,parent, Gravity.CENTER);

    }

    /**
     * The last constructor argument, true, makes the window focusable. The window is shown right
     * away over parent's window at the given gravity, with no offset.
     */
    public static PopupWindow createPopWindow(View contentView, int width, int hight,Resources mResources,View parent,int where) {
        PopupWindow  mPopupWindow=new PopupWindow(contentView,width,hight,true);
        mPopupWindow.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        // A drawable with no bitmap draws nothing, but it gives the window a non-null background,
        // which the platform needs before an outside touch or the back key can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        mPopupWindow.setOutsideTouchable(true);
        // parent only supplies the window token and the reference frame, so it must be attached to
        // a window when this runs.
        mPopupWindow.showAtLocation(parent, where, 0,0);
        return mPopupWindow;
    }

    /**
     * The window is 220 dp wide with its height wrapping the content, and it is returned unshown.
     */
    public static PopupWindow createCallServicePopWindow(View contentView,Resources mResources){
        int width= DensityUtils.dp2px(220);
        return createPopWinNoLocation(contentView,mResources,width);
    }
    /**
     * The window is returned unshown, as wide as parent and as tall as the window; parent is used
     * only for its width.
     */
    public static PopupWindow createGiftPopup(View contentView,Resources mResources,View parent){
       return createPopWinNoLocation(contentView,mResources,parent);
    }

    /**
     * The window is shown at once in the bottom-left corner of parent's window, with the caller's
     * height in pixels.
     */
    public static PopupWindow createMiniHomePagerPopup(View contentView,Resources mResources,int hight,View parent){
        // The width comes from parent, so parent must already be laid out; before layout
        // getWidth() returns 0.
        PopupWindow miniHomePagerPopup=new PopupWindow(contentView,parent.getWidth(),hight,true);
        miniHomePagerPopup.setTouchable(true);
        miniHomePagerPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        miniHomePagerPopup.setOutsideTouchable(true);
        miniHomePagerPopup.showAtLocation(parent, Gravity.BOTTOM| Gravity.LEFT, 0,0);
        return miniHomePagerPopup;

    }



    /**
     * Built but not shown; the caller must show it. Height fills the window and width matches
     * parent's.
     */
    private static PopupWindow createPopWinNoLocation(View contentView, Resources mResources, View parent) {
        PopupWindow sendGiftPopup=new PopupWindow(contentView,parent.getWidth(),WindowManager.LayoutParams.MATCH_PARENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }


    /**
     * Same as the overload above except for a fixed width, and the height wraps the content
     * instead of filling the window.
     */
    private static PopupWindow createPopWinNoLocation(View contentView, Resources mResources, int width) {
        PopupWindow sendGiftPopup=new PopupWindow(contentView,width,WindowManager.LayoutParams.WRAP_CONTENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }

    /**
     * This creator and the next four all delegate to createPopwindowMatchParent, so each returns a
     * window that is already shown, as wide as parent and full height.
     */
    public static PopupWindow createGoldMicPocWin(View contentView, Resources mResources, View parent) {
        return createPopwindowMatchParent(contentView,mResources,parent);
    }
    public static PopupWindow createBSJPopupWindow(View contentView, Resources mResources, View parent) {
        return  createPopwindowMatchParent(contentView,mResources,parent);
    }

    public static PopupWindow createRosePopupWindow(View contentView, Resources mResources, View parent) {
        return  createPopwindowMatchParent(contentView,mResources,parent);
    }
    public static PopupWindow createDCQAWPopupWindow(View contentView, Resources mResources, View parent) {
        return  createPopwindowMatchParent(contentView,mResources,parent);
    }
    public static PopupWindow createCoinAnimation(View contentView, Resources mResources, View parent) {
        return  createPopwindowMatchParent(contentView,mResources,parent);
    }

    /**
     * Not focusable, and outside taps do not dismiss it, so touches on the screen behind stay
     * live. It is shown immediately with parent as the anchor.
     */
    private static PopupWindow createPopwindowMatchParent(View contentView, Resources mResources, View parent) {
        PopupWindow mPopupWindow=new PopupWindow(contentView,parent.getWidth(),WindowManager.LayoutParams.MATCH_PARENT,true);
        // Undoes the focusable flag passed to the constructor; it must come before showAtLocation,
        // because a change made on a showing popup only takes effect after update().
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
        return mPopupWindow;
    }

    /**
     * The window is 340 dp wide with a wrapped height and is returned unshown; it differs from the
     * two-View overload only in where its width comes from.
     */
    public static PopupWindow createGiftPopup(View contentView,Resources mResources){
        int width=DensityUtils.dp2px(340);
      return createPopWinNoLocation(contentView,mResources,width);
    }
    /**
     * Width is parent's width plus extraWidth pixels, e.g. 720 + 40 = 760.
     */
    public static PopupWindow createGiftPopup(View contentView,Resources mResources,int extraWidth,View parent){
        PopupWindow sendGiftPopup=new PopupWindow(contentView,parent.getWidth()+extraWidth,WindowManager.LayoutParams.MATCH_PARENT,true);
        sendGiftPopup.setTouchable(true);//加入popwindow设置Touch事件，不然弹出框中的控件就获取不到焦点
        sendGiftPopup.setBackgroundDrawable(new BitmapDrawable(mResources,(Bitmap)null));
        sendGiftPopup.setOutsideTouchable(true);
        return sendGiftPopup;
    }
}
