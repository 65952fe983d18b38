/*
 * Deferred Function0 whose kind, fixed at construction, picks one of three actions run on invoke:
 * launch a hide-sheet coroutine, start credential retrieval, or forward an offer click. The
 * required types of target and arg depend on kind, and every branch returns Unit.
 */
package app.optin.ui;

import androidx.compose.material3.SheetState;

import app.hero.OfferClickListener2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ComposeViewHolder;
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialController;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class DeferredAction implements Function0<Unit> {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DeferredAction(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Unit invoke() {
        Unit unit;
        // A mismatch between kind and the types of target and arg only shows up here, as a
        // ClassCastException when invoke runs.
        switch (this.kind) {
            case 0:
                SheetState sheetState = (SheetState) this.arg;
                // kind 0: target must be the scope and arg the sheet state handed to the hide-sheet
                // coroutine.
                BuildersKt.launch((CoroutineScope) this.target, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> HideSheetCoroutineKt.hideSheet(sheetState, (kotlin.coroutines.Continuation) continuation));
                unit = Unit.INSTANCE;
                break;
            case 1:
                // For kind 1, arg is a string turned into a provider sign-in list with false as
                // the second argument, and target is the CredentialController that receives that
                // list along with null.
                List providers = AppUtils.getProviderSignIns((String) this.arg, false);
                ((CredentialController) this.target).retrieveCredentials(providers, null);
                unit = Unit.INSTANCE;
                break;
            // Every kind other than 0 and 1 lands here, so target must be an OfferClickListener2
            // and arg a ComposeViewHolder, whose ComposeView is passed to onClick.
            default:
                ComposeViewHolder holder = (ComposeViewHolder) this.arg;
                ((OfferClickListener2) this.target).onClick(holder.getComposeView());
                unit = Unit.INSTANCE;
                break;
        }
        return unit;
    }
}
