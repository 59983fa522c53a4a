/*
 * Callbacks for channel join, user offline and a generic extra event that takes an int type and
 * variable data; the constants are int event codes.
 */
package com.lantera.qinghua.service;

public interface AGEventHandler {

	int EVENT_TYPE_ON_SPEAKER_STATS          = 8;
	public final static int EVENT_TYPE_ON_USER_AUDIO_MUTED    = 7;
	int EVENT_TYPE_ON_AGORA_MEDIA_ERROR      = 9;
	int EVENT_TYPE_ON_AUDIO_QUALITY          = 10;
	int EVENT_TYPE_ON_APP_ERROR              = 13;

	void onJoinChannelSuccess(String s, int i, int i1);

	void onUserOffline(int i,int i1);

	void onExtraCallback(int type, Object... data);
}
