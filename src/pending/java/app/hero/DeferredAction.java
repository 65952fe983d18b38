/*
 * Runnable that passes its stored DialogForwardAction to the SiteMapFragment's handleMapLoaded2
 * when run, so the call can be posted and run later.
 */
package app.hero;

import app.push.DialogForwardAction;

public final class DeferredAction implements Runnable {

    public final SiteMapFragment presenter;
    public final DialogForwardAction selection;

    public DeferredAction(SiteMapFragment presenter, final DialogForwardAction selection) {
        this.presenter = presenter;
        this.selection = selection;
    }

    @Override
    public void run() {
        this.presenter.handleMapLoaded2(selection);
    }
}
