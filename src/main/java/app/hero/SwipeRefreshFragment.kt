package app.hero

/**
 * Marker for screens whose pull-to-refresh gesture BaseFragment enables by default.
 */
interface SwipeRefreshFragment
