/*
 * Callback contract for voice-engine events: joining a channel, a remote user going offline, and
 * extra events tagged by the integer type codes declared here.
 */
package com.lantera.qinghua.workthread;

public interface AGEventHandler {
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    int EVENT_TYPE_ON_AGORA_MEDIA_ERROR = 9;
    int EVENT_TYPE_ON_AUDIO_QUALITY = 10;
    int EVENT_TYPE_ON_APP_ERROR = 13;

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
