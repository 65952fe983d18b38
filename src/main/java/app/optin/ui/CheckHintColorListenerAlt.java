/*
 * Same toggle handling as for RadioOptinView, applied to an OptinRelativeView host: flag it
 * touched, recolor the checkbox hint, then refresh submit enablement through the host's listener.
 */
package app.optin.ui;

import android.widget.CompoundButton;

import app.hero.SiteSelectListener;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;

public final class CheckHintColorListenerAlt implements CompoundButton.OnCheckedChangeListener {
    public final OptinRelativeView host;
    public final int hintColor;

    public CheckHintColorListenerAlt(OptinRelativeView host, int hintColor) {
        this.host = host;
        this.hintColor = hintColor;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        OptinRelativeView host = this.host;
        // Set before any other step, so touched is already true even if the later color lookup or
        // listener call throws.
        host.touched = true;
        if (isChecked) {
            host.checkBox.setHintTextColor(host.getResources().getColor(2131100549));
        } else {
            host.checkBox.setHintTextColor(this.hintColor);
        }
        ChangeListener changeListener = host.changeListener;
        // Skipped when no listener is set; a listener that is set but is not a SiteSelectListener
        // fails the cast.
        if (changeListener != null) {
            ((SiteSelectListener) changeListener).updateSubmitEnabled();
        }
    }
}
