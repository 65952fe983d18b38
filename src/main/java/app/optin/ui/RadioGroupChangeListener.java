/*
 * Handles a radio selection change on an OptinRelativeView: once a button is picked it recolors
 * the mandatory label, then refreshes submit enablement through the host's listener.
 */
package app.optin.ui;

import android.widget.RadioGroup;

import app.hero.SiteSelectListener;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;

public final class RadioGroupChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final OptinRelativeView host;

    public RadioGroupChangeListener(OptinRelativeView host) {
        this.host = host;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        OptinRelativeView host = this.host;
        // RadioGroup reports -1 when the selection is cleared; in that case the label keeps
        // whatever color it had.
        if (checkedId != -1) {
            host.mandatoryText.setTextColor(host.getResources().getColor(2131100549));
        }
        ChangeListener changeListener = host.changeListener;
        if (changeListener != null) {
            ((SiteSelectListener) changeListener).updateSubmitEnabled();
        }
    }
}
