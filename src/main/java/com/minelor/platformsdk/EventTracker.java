/*
 * Logs one Flurry event per call, built from a map of named values.
 */
package com.minelor.platformsdk;

import com.minelor.engine.flurry.FlurryEvent;

import java.util.Map;

/**
 * Tracks the game's events through Flurry.
 */
public class EventTracker {
    public static void trackEvent(String eventName, Map<String, Object> params) {
        // A new event for each call, so no parameters carry over from earlier ones.
        FlurryEvent event = new FlurryEvent();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns each value into text, e.g. 3 becomes "3" and null becomes
            // "null".
            event.addEvent(param.getKey(), String.valueOf(param.getValue()));
        }
        event.sendEvent(eventName);
    }
}
