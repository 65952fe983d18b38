package logging;

import timber.log.Timber;

/**
 * Tree planted in debug builds (global_stag "debug"): every log line goes to logcat, tagged with
 * the calling class.
 */
public class DebugLogTree extends Timber.DebugTree {
}
