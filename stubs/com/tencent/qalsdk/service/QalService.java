// Stand-in for the Tencent IM SDK's transport service (com.tencent.qalsdk): holds the application
// context, set by TIMManager.init.
package com.tencent.qalsdk.service;

import android.content.Context;

public class QalService {
    public static Context context;
}
