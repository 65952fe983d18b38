/*
 * Click handler for a MessageDialogFragment. It slides the dialog away through
 * MessageDialogFragment.animateSlide and passes a DismissAction whose code depends on the index: 0
 * gives 1, 1 gives 2, and any other index gives 3.
 */
package app.hero;

import android.view.View;

import app.dismiss.DismissAction;

public final class OptionClickListener implements View.OnClickListener {

    public final int index;
    public final MessageDialogFragment screen;

    public OptionClickListener(MessageDialogFragment screen, final int index) {
        this.index = index;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {

            case 0: {
                DismissAction dismiss0 = new DismissAction(this, 1);
                MessageDialogFragment.animateSlide(screen, dismiss0);
                break;
            }

            case 1: {
                DismissAction dismiss1 = new DismissAction(this, 2);
                MessageDialogFragment.animateSlide(screen, dismiss1);
                break;
            }

            // Any index other than 0 or 1 falls through to here, so a new index gets code 3 unless
            // a case is added for it.
            default: {
                DismissAction dismiss2 = new DismissAction(this, 3);
                MessageDialogFragment.animateSlide(screen, dismiss2);
            }

        }
    }
}
