package app.hero

/**
 * Marker for screens that BaseFragment leaves out of screen analytics.
 */
interface UntrackedFragment
