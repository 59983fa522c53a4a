// Plain stand-in for Baidu mobile statistics (com.baidu.mobstat, not served by a registry; the
// statistics server is not rebuilt): keeps the calls it gets, in memory, readable through
// getEvents() as "start:<context class>". Nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void start(Context context) {
        EVENTS.add("start:" + context.getClass().getName());
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
