/*
 * Holds a public channel name; the constructor calls reset(), whose body is empty.
 */
package com.lantera.qinghua.service;

public class CurrentUserSettings {

	public String mChannelName;

	public CurrentUserSettings() {
		reset();
	}

	public void reset() {
	}
}
