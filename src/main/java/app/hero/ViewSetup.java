package app.hero;

/**
 * Wires the common views of a reward list screen once they are found.
 */
public final class ViewSetup {
    private ViewSetup() {
    }

    /**
     * The close button leaves the screen as the back key would.
     */
    public static void setUp(final RewardListFragment fragment) {
        if (fragment.closeButton != null) {
            fragment.closeButton.setOnClickListener(view -> {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            });
        }
    }
}
