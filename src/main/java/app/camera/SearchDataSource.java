/*
 * Declares what a search-backed list offers: a copy of all items or one by position, an index
 * lookup by key, and a single update listener.
 */
package app.camera;

import app.hero.SwipeUpdateHandler;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

import java.util.ArrayList;

public interface SearchDataSource {
    void clearListener();

    ArrayList getItems();

    Displayable getItem(int position);

    int indexOfItem(String itemKey, String transactionId);

    void setListener(SwipeUpdateHandler handler);
}
