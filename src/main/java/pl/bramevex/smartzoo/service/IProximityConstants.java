/*
 * Constants shared by the proximity service: intent extra keys and action values, request and
 * notification ids, and time spans in milliseconds.
 */
package pl.bramevex.smartzoo.service;

public interface IProximityConstants {
    String EXTRA_ACTION = "EXTRA_ACTION";
    String START = "START";
    String TIME_CHECK = "TIME_CHECK";
    int TIMER_INTENT_ID = 1235;
    long LOCATION_UPDATE_INTERVAL = 20000L;
    int PROXIMITY_NOTIFICATION_ID = 42;
    long WORK_TIMEOUT = 4 * 60 * 60 * 1000; // 4 hours
    long ONE_DAY = 24 * 60 * 60 * 1000; // 24h
    int PROXIMITY_FALLBACK_ZONE = 50; // in meters
}
