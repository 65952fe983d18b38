/*
 * Expands an offer's terms on click: it shows the full terms text, hides the collect control,
 * resizes the bottom spacer and detaches the action button's click handler. The fragment's
 * searchPending flag makes this run once, and later clicks do nothing while the flag stays set.
 */
package app.hero;

import android.view.View;
import android.view.ViewGroup;

import app.push.MyStuffDisplayables;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder;
import com.vallera.branovan.android.sdk.model.Offer;

public final class TermsExpandClickListener implements View.OnClickListener {
    public final OfferDetailAdapter presenter;
    public final OfferDetailFragment2 fragment;
    public final MyStuffDisplayables holder;
    public final Offer offer;

    public TermsExpandClickListener(
            OfferDetailAdapter presenter, OfferDetailFragment2 fragment, MyStuffDisplayables holder, Offer offer) {
        this.presenter = presenter;
        this.fragment = fragment;
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public final void onClick(View view) {
        OfferDetailFragment2 fragment = this.fragment;
        if (!fragment.searchPending) {
            MyStuffDisplayables holder = this.holder;
            WhiteLabelViewHolder viewHolder = (WhiteLabelViewHolder) holder.holder;
            // A limit of Integer.MAX_VALUE removes the line cap, so the whole terms text shows.
            viewHolder.detailView.setMaxLines(Integer.MAX_VALUE);
            holder.setDetails(offer.getTermsAndConditions().getDetails());
            // The flag is set before the layout changes, so a throw after this point still leaves
            // the terms marked as expanded.
            fragment.searchPending = true;
            fragment.recyclerView.findViewById(R.id.collect).setVisibility(View.GONE);
            fragment.adjustSpacerHeight();
            View view1 = fragment.recyclerView;
            if (view1 != null) {
                View view2 = view1.findViewById(R.id.terms_bottom_spacer);
                if (view2 != null) {
                    ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                    // -1 is ViewGroup.LayoutParams.MATCH_PARENT; setLayoutParams is called again
                    // so the view is laid out with the changed width.
                    layoutParams.width = -1;
                    view2.setLayoutParams(layoutParams);
                }
            }
            // Removes the action button's click handler, so tapping it after expansion does
            // nothing.
            viewHolder.actionButton.setOnClickListener(null);
        }
    }
}
