/*
 * Calls ContentKt.Content with the stored modifier, passing the result of Q.d_2.P applied to the
 * stored flags with bit 0 set.
 */
package app.optin.ui;

import app.content.ContentKt;

public final class ContentRenderer implements gb.n_2 {
    public final int changedFlags;
    public final j7.m_2 modifier;

    public ContentRenderer(j7.m_2 modifier, int changedFlags) {
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Q.p_2 composer = (Q.p_2) composerArg;
        ((Integer) changedArg).intValue();
        // The changed argument is ignored; for changedFlags 4, P receives 5, and for 5 it still
        // receives 5.
        int flags = Q.d_2.P(this.changedFlags | 1);
        ContentKt.Content(this.modifier, composer, flags);
        return Ta.v_2.a;
    }
}
