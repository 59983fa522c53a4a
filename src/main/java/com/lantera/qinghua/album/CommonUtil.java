package com.lantera.qinghua.album;

import android.content.Context;

public class CommonUtil {

    /**
     * dp to px with the context's display density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
