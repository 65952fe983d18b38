/*
 * Declares a single boolean query, isBackEnabled, for implementers to answer.
 */
package app.hero;

public interface BackHandler {
        boolean isBackEnabled();

}
