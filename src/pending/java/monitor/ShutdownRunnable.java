/*
 * Sets the monitor's cancelled flag while holding the monitor's own lock, then calls stop after
 * releasing it.
 */
package monitor;

public final class ShutdownRunnable {
    public final Monitor target;

    public ShutdownRunnable(Monitor monitor) {
        this.target = monitor;
    }

    public final void cancel() {
        Monitor monitor = this.target;
        synchronized (monitor) {
            monitor.cancelled = true;
        }
        this.target.stop();
    }
}
