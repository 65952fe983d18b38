package app.optin.ui

/**
 * The screen that owns a CustomPasswordEditor (set with setObserver), e.g. LoginFragment.
 */
interface PasswordObserver
