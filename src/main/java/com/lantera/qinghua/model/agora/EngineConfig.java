/*
 * Holds a channel name and uid; reset clears only the channel.
 */
package com.lantera.qinghua.model.agora;

public class EngineConfig {

    public String mChannel;
    public int mUid;

    public void reset() {
        mChannel = null;
    }
}
