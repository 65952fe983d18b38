package consumer;

import branovan.support.PrioritySource;

/**
 * A priority source that always returns 0.
 */
public final class DefaultPriority implements PrioritySource {
    @Override
    public final int getPriority() {
        return 0;
    }
}
