package listener;

/**
 * Listener that an ActivityHolder's owner assigns to receive results; it declares no calls of its
 * own.
 */
public interface ResultListener {
}
