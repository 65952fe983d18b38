package swipe;

/**
 * What a swipe-to-dismiss gesture reports to: the host (the main activity) whose dismissible view
 * is hidden once the collapse ends.
 */
public final class DismissCallback {
    public final Object host;

    public DismissCallback(Object host) {
        this.host = host;
    }
}
