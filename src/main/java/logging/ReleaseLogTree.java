package logging;

import android.util.Log;

import timber.log.Timber;

/**
 * Tree planted outside debug builds: only warnings and errors reach logcat.
 */
public class ReleaseLogTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Timber has already appended the throwable's stack trace to the message.
        Log.println(priority, tag == null ? "App" : tag, message);
    }
}
