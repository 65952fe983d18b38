package consumer;

import support.LifecycleTracker;

/**
 * The tracker used without lifecycle tracking: its run count stays 0.
 */
public final class DefaultPriority implements LifecycleTracker {
    @Override
    public final int getRunCount() {
        return 0;
    }
}
