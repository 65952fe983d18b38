/*
 * Calls ContentKt.SheetContent with the stored modifier and navigator, ignoring the changed
 * argument passed to invoke.
 */
package app.optin.ui;

import N.n0_2;

import app.content.ContentKt;

public final class ContentRendererWithArgs implements gb.n_2 {
    public final int changedFlags;
    public final n0_2 navigator;
    public final j7.m_2 modifier;

    public ContentRendererWithArgs(j7.m_2 modifier, n0_2 navController, int changedFlags) {
        this.modifier = modifier;
        this.navigator = navController;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Q.p_2 composer = (Q.p_2) composerArg;
        ((Integer) changedArg).intValue();
        // Bit 0 is always forced on before Q.d_2.P, so changedFlags 2 becomes 3 while 3 stays 3;
        // the result is the flags value handed to SheetContent.
        int flags = Q.d_2.P(this.changedFlags | 1);
        ContentKt.SheetContent(this.modifier, this.navigator, composer, flags);
        return Ta.v_2.a;
    }
}
