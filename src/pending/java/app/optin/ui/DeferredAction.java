package app.optin.ui;

import N.n0_2;

import app.hero.OfferClickListener2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ComposeViewHolder;
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialController;
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils;

import java.util.List;

/**
 * One deferred call whose meaning depends on kind. target and arg are cast per kind, so a
 * mismatched pair throws ClassCastException only when invoke runs.
 */
public final class DeferredAction implements gb.a_2 {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DeferredAction(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        Object unit;
        switch (this.kind) {
            case 0:
                n0_2 navController = (n0_2) this.arg;
                // kind 0: target must be the scope and arg the navigator handed to the hide-sheet
                // coroutine.
                yc.A_2.s((Dc.c_2) this.target, null, null, new HideSheetCoroutine(navController, null), 3);
                unit = Ta.v_2.a;
                break;
            case 1:
                // kind 1: arg must be a String and target a CredentialController.
                List providers = StringUtils.createSignInProviders((String) this.arg, false);
                ((CredentialController) this.target).retrieveCredentials(providers, null);
                unit = Ta.v_2.a;
                break;
            // Any kind other than 0 or 1 lands here.
            default:
                ComposeViewHolder holder = (ComposeViewHolder) this.arg;
                ((OfferClickListener2) this.target).onClick(holder.composeView);
                unit = Ta.v_2.a;
                break;
        }
        return unit;
    }
}
