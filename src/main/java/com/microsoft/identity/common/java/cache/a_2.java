package com.microsoft.identity.common.java.cache;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.utils.PagePersistenceCallback;

/**
 * A posted task whose job the int picks.
 * 1: moves the welcome pager of a PagePersistenceCallback one page on, back to the first page after
 * the last one.
 */
public final class a_2 implements Runnable {
    public final Object target;
    public final int mode;

    public a_2(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                PagePersistenceCallback callback = (PagePersistenceCallback) this.target;
                RecyclerView.Adapter adapter = callback.pager.getAdapter();
                int count = adapter != null ? adapter.getItemCount() : 0;
                // An empty pager stays where it is.
                if (count > 0) {
                    callback.pager.setCurrentItem((callback.pager.getCurrentItem() + 1) % count);
                }
                break;
            }
            default:
                break;
        }
    }
}
