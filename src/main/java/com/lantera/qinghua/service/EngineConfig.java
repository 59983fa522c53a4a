/*
 * Holds a uid and a channel; reset() clears only the channel.
 */
package com.lantera.qinghua.service;

public class EngineConfig {
	public int mUid;
	public String mChannel;

	public void reset() {
		mChannel = null;
	}

	/**
	 * Package-private, so only classes in this package can create one.
	 */
	EngineConfig() {
	}
}
