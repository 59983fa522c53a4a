// Stand-in for the Tencent IM SDK's native core (com.tencent.imcore): a map of byte-string keys
// to byte values (profile custom tags).
package com.tencent.imcore;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class BytesMap {
    private final Map<String, byte[]> map = new LinkedHashMap<>();

    public void set(byte[] key, byte[] value) {
        map.put(new String(key, StandardCharsets.UTF_8), value);
    }

    /** The entries with their keys decoded as UTF-8. */
    public Map<String, byte[]> asMap() {
        return map;
    }
}
