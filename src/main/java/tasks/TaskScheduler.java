package tasks;

/**
 * Holds the executor that queued tasks run on; mode 6 (the only one used) is the snack queue.
 */
public final class TaskScheduler {
    public final int mode;
    /** Assigned by the owner before any task is queued. */
    public Object executor;

    public TaskScheduler(int mode) {
        this.mode = mode;
    }

    /**
     * A short description of a queued target for the log, e.g. "ViewHolderTarget@1a2b3c".
     */
    public static String describe(Object target) {
        return target == null ? "null"
                : target.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(target));
    }
}
