// Plain stand-in for the iFlytek client adapter's logger (com.iflytek.utils.log, not served by a
// registry), as com/iflytek/clientadapter/spw/SpwResultTools calls it: android.util.Log.
package com.iflytek.utils.log;

import android.util.Log;

public class Logging {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
