/*
 * Holds a SiteMapFragment reference in a single final field.
 */
package app.hero;

public final class PresenterHolder {

    public final SiteMapFragment presenter;

    public PresenterHolder(SiteMapFragment owner) {
        this.presenter = owner;
    }
}
