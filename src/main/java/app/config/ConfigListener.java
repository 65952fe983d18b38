package app.config;

/**
 * Listener of ConfigStore's lists and configuration. The store holds listeners weakly and calls
 * the one method that matches the change; a listener overrides the changes it cares about.
 */
public abstract class ConfigListener {

    /** The wallet ("my stuff") list changed. */
    public void onMyStuffUpdated() {
    }

    /** Listeners should re-read their displayables (also sent after a failed wallet sync). */
    public void onDisplayablesChanged() {
    }

    public void onHeroImagesUpdated() {
    }

    public void onWelcomeImagesUpdated() {
    }

    public void onMenuImagesUpdated() {
    }

    public void onSitesUpdated() {
    }

    public void onConfigurationUpdated() {
    }

    /** The search results stored under this tag changed. */
    public void onSearchDisplayablesUpdated(String tag) {
    }
}
