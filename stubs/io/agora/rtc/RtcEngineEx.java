// Stand-in for the Agora RTC SDK (io.agora.rtc, not served by a registry): the extended engine type
// the app creates through the inherited RtcEngineEx.create(...); it adds nothing the app calls.
package io.agora.rtc;

import android.content.Context;

public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(Context context, String appId, IRtcEngineEventHandler handler) {
        super(context, appId, handler);
    }
}
