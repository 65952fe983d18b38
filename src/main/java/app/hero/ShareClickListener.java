/*
 * Click handler for OfferDetailFragment2. Action 0 opens a system share chooser with the
 * configured share text. Any other action posts an ActivityScrollTask to the main thread, but only
 * when back is not enabled.
 */
package app.hero;

import android.content.Intent;
import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

public final class ShareClickListener implements View.OnClickListener {

    public final int action;
    public final OfferDetailFragment2 owner;

    public ShareClickListener(OfferDetailFragment2 owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {


            case 0: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String shareText = owner.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getString("shareText", null);
                // The name is put in only when the configured text contains ${name} and a
                // displayable is set; e.g. "Try ${name}" for an item named Pizza becomes "Try
                // Pizza".
                if (shareText.toLowerCase().contains("${name}".toLowerCase()) && owner.displayable != null) {
                    shareText = shareText.replace("${name}", owner.displayable.getName());
                }

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                // createChooser shows the app picker every time, titled with a localized string.
                owner.startActivity(Intent.createChooser(shareIntent, owner.getLocalizedString(2131886429)));
            }
            break;

            default: {
                if (!owner.isBackEnabled()) {
                    DisplayUtils.runOnMainThread(new ActivityScrollTask(owner, 0));
                }
            }
            break;

        }
    }
}
