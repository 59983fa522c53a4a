// Stand-in for the Qiniu PLDroidPlayer (com.pili.pldroid.player, not served by a registry): the
// player's integer options. Only "start-on-prepared" changes what the stand-in player does.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> mIntegers = new HashMap<>();

    public void setInteger(String key, int value) {
        mIntegers.put(key, value);
    }

    int getInteger(String key, int defaultValue) {
        Integer value = mIntegers.get(key);
        return value != null ? value : defaultValue;
    }
}
