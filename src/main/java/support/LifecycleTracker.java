package support;

/**
 * Counts how often the app has come to the foreground since the SDK started.
 */
public interface LifecycleTracker {
    int getRunCount();
}
