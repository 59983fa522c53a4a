/*
 * Converts between dp, sp and pixels and reports screen size and status bar height. Display
 * metrics come from the CustomApplication instance, or from the given context for the methods that
 * take one. The pixel results of dp2px and sp2px are truncated toward zero by the int cast.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.lantera.qinghua.CustomApplication;

public class DensityUtils {

    /**
     * Throws even when reached through reflection, so the class is used only through its static
     * methods.
     */
    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Example: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, CustomApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, CustomApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Inverse of dp2px, with no rounding: 45 px at density 1.5 gives 30.0.
     */
    public static float px2dp(float pxValue) {
        final float scale = CustomApplication.getInstance().getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * Divides by scaledDensity, which includes the user's font size setting, so results differ
     * from px2dp when that setting is changed.
     */
    public static float px2sp(float pxValue) {
        final float fontScale = CustomApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    public static float getDensity() {
        return CustomApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    public static float getHeight() {
        return CustomApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getWidth() {
        return CustomApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Queries the default display through WindowManager instead of the application's resources.
     */
    public static int getMobileWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getMobileHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static int getStatusHeight(Context context){

        int statusHeight;
        // reads the hidden status_bar_height dimension by reflection
        try {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            Log.e("DensityUtils","get status bar height fail");
            e.printStackTrace();
            statusHeight = 0;
        }
        return statusHeight;
    }
}
