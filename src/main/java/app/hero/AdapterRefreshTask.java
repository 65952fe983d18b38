package app.hero;

/**
 * Runnable that refreshes the invite adapter
 */

public final class AdapterRefreshTask implements Runnable {
    public final InviteSectionAdapter adapter;
    public final int mode;
    public AdapterRefreshTask(InviteSectionAdapter inviteSectionAdapter, int mode) {
        this.mode = mode;
        adapter = inviteSectionAdapter;
    }

    @Override
    public final void run() {
        // Every mode, including 0, refreshes the adapter. ResultCallbackListener posts this task to
        // the main thread.
        switch (mode) {
            case 0:
            default:
                adapter.refresh();
                break;
        }
    }
}
