/*
 * Takes the chip's view outline from the object held in chip.p when there is one; without that
 * object, the outline's alpha is set to 0.
 */
package chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ChatFragment chatFragment = chip.p;
        if (chatFragment != null) {
            chatFragment.getOutline(outline);
        } else {
            outline.setAlpha(0.0f);
        }
    }
}
