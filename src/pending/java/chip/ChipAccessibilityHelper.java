/*
 * Exposes a chip to accessibility services as up to two virtual views: id 0 for the chip body and
 * id 1 for its close icon. Id 1 is listed only when three conditions on the chip hold. Only id 1
 * gets a description, bounds, a click action and an enabled state; any other id gets an empty
 * description.
 */
package chip;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import nodeinfo.NodeAction;
import nodeinfo.NodeInfo;
import touchhelper.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {

    public final Chip chip;

    /**
     * The first chip is the one described, and the second is the host view handed to the base
     * helper; these are separate parameters.
     */
    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override
    public final void getVirtualViewIds(ArrayList arrayList) {
        boolean z = false;
        arrayList.add(0);
        Rect rect = Chip.M_2;
        Chip chip = this.chip;
        if (chip.c()) {
            ChatFragment chatFragment = chip.p;
            if (chatFragment != null && chatFragment.closeIconVisible) {
                z = true;
            }
            // The close-icon id is added only when all three checks pass; otherwise the list holds
            // only 0.
            if (z && chip.t != null) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, NodeInfo node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        // Starts as an empty string, so blank chip text is passed to the formatted resource as ""
        // and the result is then trimmed.
        CharSequence text = "";
        Chip chip = this.chip;
        if (i == 1) {
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            // An explicit close-icon description takes priority over the one built from the chip
            // text.
            if (closeIconContentDescription != null) {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence chipText = chip.getText();
                if (!TextUtils.isEmpty(chipText)) {
                    text = chipText;
                }
                accessibilityNodeInfo.setContentDescription(
                        chip.getContext().getString(2131886778,
                                new Object[]{text}).trim());
            }
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
            node.addAction(NodeAction.CLICK);
            // The virtual close icon reports the same enabled state as the chip itself.
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.M_2);
    }
}
