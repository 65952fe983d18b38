/*
 * Five lifecycle states, with UNKNOWN declared first so it has ordinal 0.
 */
package app.optin.ui;

public enum LifecycleState {
    UNKNOWN,
    CREATED,
    RESUMED,
    PAUSED,
    DESTROYED
}
