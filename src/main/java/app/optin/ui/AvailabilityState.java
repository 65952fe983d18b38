/*
 * Three availability states, declared in order so their ordinals run from 0 to 2.
 */
package app.optin.ui;

public enum AvailabilityState {
    COLLECTED,
    AVAILABLE,
    NOT_YET_AVAILABLE
}
