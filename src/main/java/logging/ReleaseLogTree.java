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
        if (t != null) {
            Log.println(priority, tag == null ? "App" : tag, message + '\n' + Log.getStackTraceString(t));
        } else {
            Log.println(priority, tag == null ? "App" : tag, message);
        }
    }
}
