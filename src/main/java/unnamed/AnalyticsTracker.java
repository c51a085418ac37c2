/*
 * Tracks screen names, and events or timings given as string-keyed maps.
 */
package unnamed;

import java.util.Map;

public interface AnalyticsTracker {
    void trackScreen(String screenName);
    void trackEvent(Map<String, String> eventParams);
    void trackTiming(Map<String, String> timingParams);
}
