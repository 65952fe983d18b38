/*
 * Forwards each level call to the matching Timber method, passing the format string and arguments
 * unchanged, so the planted trees decide where lines go and which levels are kept.
 */
package logging;

import timber.log.Timber;

/**
 * The SDK's logger: hands each call on to Timber.
 */
public class Logger2 {

    public void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    /**
     * The throwable overloads hand the exception to Timber, which adds its stack trace to the
     * line.
     */
    public void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
