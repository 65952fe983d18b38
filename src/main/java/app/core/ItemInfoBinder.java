/*
 * Binds one displayable into a WhiteLabelViewHolder card. The name goes to the title, a site's
 * formatted address to the subtitle, and the image URL is loaded by Glide into the image view.
 * bind does all the work at once and returns a wrapper that only keeps the holder; formatAddress
 * builds the subtitle text for it. Each bind sets the subtitle and image visibility again, so a
 * reused card's visibility never carries over from the previous item.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanResourceDisplayableViewAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder;
import com.vallera.branovan.android.sdk.model.Address;
import com.vallera.branovan.android.sdk.model.Site;

/**
 * Fills an item-info card (see app.items.ItemHolderFactory) with a displayable's image, name and,
 * for a site, its address.
 */
public final class ItemInfoBinder {
    public final WhiteLabelViewHolder holder;

    private ItemInfoBinder(final WhiteLabelViewHolder holder) {
        this.holder = holder;
    }

    public static ItemInfoBinder bind(final WhiteLabelViewHolder holder, final Displayable displayable, final Fragment fragment,
                                      final BranovanResourceDisplayableViewAttributes viewAttributes) {
        holder.titleView.setText(displayable.getName());
        final Site site = displayable.getSite2();
        final String address = site != null ? formatAddress(site.getAddress()) : null;
        holder.subtitleView.setText(address);
        // An address whose parts are all blank formats to an empty string, which hides the
        // subtitle just as a missing site or address does.
        holder.subtitleView.setVisibility(address == null || address.isEmpty() ? View.GONE : View.VISIBLE);
        final String imageUrl = displayable.getImageUrl2();
        if (imageUrl == null || imageUrl.isEmpty()) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            // Glide is tied to the fragment, so the load follows the fragment's lifecycle.
            Glide.with(fragment).load(imageUrl).into(holder.imageView);
        }
        // The configured backgrounds of the screen apply to the card too.
        if (viewAttributes != null) {
            viewAttributes.applyBackground(holder.itemView);
        }
        return new ItemInfoBinder(holder);
    }

    /**
     * Address lines, post code and city joined by commas, skipping empty parts; null without an
     * address.
     */
    private static String formatAddress(final Address address) {
        if (address == null) {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        // Parts are trimmed and blank or null parts are skipped. For example, parts "A", "", " B "
        // and "C" give "A, B, C".
        for (final String part : new String[]{address.getAddressLineOne(), address.getAddressLineTwo(), address.getPostCode(), address.getCity()}) {
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes only before a second or later part, so the text never starts
                // or ends with a comma.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part.trim());
            }
        }
        return text.toString();
    }
}
