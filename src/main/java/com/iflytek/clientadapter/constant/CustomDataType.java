/*
 * String keys that name each kind of custom speech data: app, song, singer and contact hot words,
 * offline command words, and the whole hot-word set.
 */
package com.iflytek.clientadapter.constant;

public class CustomDataType {
	/**app名称热词*/
	public static final String APPS = "apps";
	/**歌曲名热词*/
	public static final String SONGS = "songs";
	/**歌手名热词*/
	public static final String SINGERS = "singers";
	/**通讯录热词*/
	public static final String CONTACT = "contact";
	/**离线命令词*/
	public static final String LOCALCMDS = "localcmds";
	/**热词整体数据*/
	public static final String HOTWORDS = "hotwords";
}
