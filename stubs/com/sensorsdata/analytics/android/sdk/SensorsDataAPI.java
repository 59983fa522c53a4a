// Plain stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.sdk, not served by
// a registry; the analytics server is not rebuilt): keeps every event and profile update it is
// given, in memory, readable through getEvents(). Each entry is a JSONObject with "type" (track,
// track_installation, profile_set), "event" (for the event types) and "properties"; registered
// super properties are added to the properties of events, and trackTimerEnd adds
// "$event_duration" in the unit given to trackTimerBegin. Nothing is sent, and auto-tracking makes
// no events.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF, DEBUG_AND_TRACK
    }

    public enum AutoTrackEventType {
        APP_START, APP_END, APP_VIEW_SCREEN
    }

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final List<JSONObject> mEvents = new ArrayList<>();
    private final JSONObject mSuperProperties = new JSONObject();
    private final Map<String, Timer> mTimers = new HashMap<>();

    private static class Timer {
        final long startMillis = SystemClock.elapsedRealtime();
        final TimeUnit unit;

        Timer(TimeUnit unit) {
            this.unit = unit;
        }
    }

    private SensorsDataAPI() {
    }

    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, String configureUrl, DebugMode debugMode) {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /**
     * Automatic events would come from the SDK watching the activities; the stand-in makes none.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, mSuperProperties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        record("track", eventName, properties, true);
    }

    public synchronized void trackInstallation(String eventName, JSONObject properties) {
        record("track_installation", eventName, properties, true);
    }

    public synchronized void trackTimerBegin(String eventName, TimeUnit timeUnit) {
        mTimers.put(eventName, new Timer(timeUnit));
    }

    public synchronized void trackTimerEnd(String eventName, JSONObject properties) {
        JSONObject withDuration = new JSONObject();
        copy(properties, withDuration);
        Timer timer = mTimers.remove(eventName);
        if (timer != null) {
            long elapsedMillis = SystemClock.elapsedRealtime() - timer.startMillis;
            try {
                withDuration.put("$event_duration", timer.unit.convert(elapsedMillis, TimeUnit.MILLISECONDS));
            } catch (JSONException e) {
                // The key is a plain string.
            }
        }
        record("track", eventName, withDuration, true);
    }

    public synchronized void profileSet(JSONObject properties) {
        record("profile_set", null, properties, false);
    }

    /**
     * A copy of everything recorded so far, oldest first.
     */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(mEvents);
    }

    private void record(String type, String eventName, JSONObject properties, boolean withSuperProperties) {
        JSONObject all = new JSONObject();
        if (withSuperProperties) {
            copy(mSuperProperties, all);
        }
        copy(properties, all);
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", type);
            if (eventName != null) {
                entry.put("event", eventName);
            }
            entry.put("properties", all);
        } catch (JSONException e) {
            // The keys are plain strings.
        }
        mEvents.add(entry);
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException e) {
                // Keys of a JSONObject are valid.
            }
        }
    }
}
