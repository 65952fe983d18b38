/*
 * Renders one Displayable as a clickable list item from inside invoke. Depending on the second
 * argument and z(), it either calls N() on the first argument and renders nothing itself, or goes
 * on to draw the item. In the drawing path it pads by 8, builds or reuses a stored DeferredAction
 * over the click listener and ComposeViewHolder, and passes the displayable, theme and clickable
 * modifier to DisplayableItemView.Render.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import app.hero.OfferClickListener2;
import itemview.DisplayableItemView;
import app.listitem.ListItemTheme;
import modifiers.ContentKt;
import app.optin.ui.DeferredAction;

public final class DisplayableContent implements gb.n_2 {
    public final Displayable displayable;
    public final ListItemTheme stateHolder;
    public final OfferClickListener2 callbackHandler;
    public final ComposeViewHolder actionHandler;

    public DisplayableContent(Displayable displayable, ListItemTheme stateHolder, OfferClickListener2 callbackHandler, ComposeViewHolder actionHandler) {
        this.displayable = displayable;
        this.stateHolder = stateHolder;
        this.callbackHandler = callbackHandler;
        this.actionHandler = actionHandler;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Q.p_2 composer = (Q.p_2) obj;
        // Only the low two bits matter. For example, 6 & 3 is 2, so with z() true the item is
        // skipped, while 7 & 3 is 3 and the item renders.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
            composer.N();
        } else {
            c0.l padded = androidx.compose.foundation.layout.b_2.c(c0.i_2.a, 8);
            composer.S(-391586481);
            OfferClickListener2 callbackHandler = this.callbackHandler;
            boolean changed = composer.h(callbackHandler);
            ComposeViewHolder actionHandler = this.actionHandler;
            boolean invalid = changed | composer.h(actionHandler);
            // remembered click action, recreated when a handler changes
            Object remembered = composer.I();
            // The stored action is rebuilt when h() flags either handler or when the stored value
            // is Q.l.a. Otherwise the same action is reused across calls.
            if (invalid || remembered == Q.l.a) {
                remembered = new DeferredAction(2, callbackHandler, actionHandler);
                composer.c0(remembered);
            }
            gb.a_2 onClick = (gb.a_2) remembered;
            composer.q(false);
            c0.l modifier = ContentKt.clickable(padded, onClick);
            DisplayableItemView.Render(this.displayable, this.stateHolder, modifier, composer, 0);
        }
        return Ta.v_2.a;
    }
}
