/*
 * Click listener for the loyalty detail fragment: action 0 opens a plain-text share chooser built
 * from the configured share text, and any other action, when back navigation is not enabled, posts
 * a reset of the main activity's state to the main thread.
 */
package app.hero;

import android.content.Intent;
import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

public final class ShareClickListener2 implements View.OnClickListener {
    public final LoyaltyDetailFragment fragment;
    public final int action;

    public ShareClickListener2(final LoyaltyDetailFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default:
                // When back navigation is enabled, this click does nothing.
                if (!this.fragment.isBackEnabled()) {
                    DisplayUtils.runOnMainThread(new ActivityScrollTask(this.fragment, 0));
                    break;
                }
                break;
            case 0:
                final Intent intent = new Intent("android.intent.action.SEND");
                String text;
                // The share template may carry a ${name} placeholder for the shown item
                if ((text = this.fragment.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getString("shareText", null)).toLowerCase().contains("${name}".toLowerCase()) && this.fragment.displayable != null) {
                    // Example: shareText "Try ${name}!" with an item named Cafe becomes "Try
                    // Cafe!"; with no displayable, the placeholder stays as it is.
                    text = text.replace("${name}", this.fragment.displayable.getName());
                }
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.setType("text/plain");
                this.fragment.startActivity(Intent.createChooser(intent, this.fragment.getLocalizedString(2131886429)));
                break;
        }
    }
}
