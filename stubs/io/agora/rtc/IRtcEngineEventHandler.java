// Stand-in for the Agora RTC SDK (io.agora.rtc, not served by a registry): the engine's callbacks,
// each a no-op for the app's handler to override. The stand-in engine (no audio, no server) calls
// onJoinChannelSuccess and onLeaveChannel; onUserOffline comes only from a run that plays the
// remote side.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
