/*
 * Holds one chosen DetailMode, which stays null until assigned.
 */
package app.hero;

public final class DetailSelection {

    public DetailMode section;
}
