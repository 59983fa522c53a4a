package com.lantera.qinghua.utils;

import android.content.Context;

/**
 * Screen size in pixels, from the display metrics that DensityUtils reads.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DensityUtils.getMobileWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getMobileHeight(context);
    }
}
