package callback;

/**
 * Marker for the holder a fragment hands to its pull-to-refresh layout (see
 * CustomSwipeRefreshLayout.setListener); the layout asks the bound fragment whether to take a swipe.
 */
public interface OptInCallback {
}
