/*
 * Keeps static references to the home, live-room and customer-service activities so other code can
 * reach them without holding its own. Each getter returns null until its setter runs; the live and
 * customer-service getters also return null after their recycle method.
 */
package com.lantera.qinghua.aidl;

import android.app.Activity;

import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.utils.LogUtils;

public class QHShareActivityUtils {

    /**
     * Static fields keep each activity referenced until a setter replaces it or a recycle method
     * sets it to null.
     */
    private static Activity mLiveActivity;
    private static CustomServiceActivity mCustomServiceActivity;
    private static Activity mHomeActivity;
    private static String TAG = QHShareActivityUtils.class.getSimpleName();
    public  static Activity getHomeActivity()
    {
        return mHomeActivity;
    }

    public static void setHomeActivity(Activity homeActivity)
    {
        mHomeActivity = homeActivity;
    }

    /**
     * Logs the activity before storing it; passing null has the same effect as
     * recycleLiveActivity.
     */
    public static void setLiveActivity(Activity activity){
        LogUtils.e(TAG,"设置了直播间:"+activity);
        mLiveActivity = activity;
    }

    public static Activity getLiveActivity(){
        return  mLiveActivity;
    }

    public static void recycleLiveActivity(){
        mLiveActivity = null;
    }

    public static void setCustomServiceActivity(CustomServiceActivity activity){
        LogUtils.e(TAG,"设置了客服房间:"+activity);
        mCustomServiceActivity = activity;
    }

    public static void recycleCustomServiceActivity(){
        mCustomServiceActivity = null;
    }

    public static CustomServiceActivity getCustomServiceActivity(){
        return  mCustomServiceActivity;
    }

}
