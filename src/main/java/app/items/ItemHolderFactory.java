/*
 * Inflates the detail screen's item-info layout and returns a holder with its views already looked
 * up, so callers fill it without searching the view tree.
 */
package app.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder;

/**
 * Builds the item-info card row of a detail screen: drag handle, image, name and address.
 */
public final class ItemHolderFactory {

    /**
     * Only the static method is used, so no instances are made.
     */
    private ItemHolderFactory() {
    }

    public static WhiteLabelViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
        // The row is not added to the parent here; the parent only supplies its layout parameters.
        final View view = inflater.inflate(R.layout.detail_item_info, parent, false);
        final WhiteLabelViewHolder holder = new WhiteLabelViewHolder(view);
        // A lookup whose id is absent from the layout leaves that field null.
        holder.dragHandle = view.findViewById(R.id.item_info_drag_handle);
        holder.cardView = view.findViewById(R.id.item_info_card);
        holder.imageView = view.findViewById(R.id.item_info_image);
        holder.titleView = view.findViewById(R.id.item_info_title);
        holder.subtitleView = view.findViewById(R.id.item_info_subtitle);
        return holder;
    }
}
