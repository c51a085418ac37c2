/*
 * Forwards analytics calls to the ResultCallback in target, which must be set before use: event
 * data goes to onResult, the screen name goes to onError, and timing data is ignored.
 */
package unnamed;

import java.util.Map;

public final class StorageDelegate implements AnalyticsTracker
{
    ResultCallback target;

    @Override
    public void trackEvent(Map<String, String> eventData)
    {
        target.onResult(eventData);
    }

    @Override
    public void trackScreen(String screenName)
    {
        target.onError(screenName);
    }

    @Override
    public void trackTiming(Map<String, String> timingData) {}
}
