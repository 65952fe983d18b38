/*
 * Renders Content from the held item list after converting it with ContentKt.fromList.
 */
package app.optin.ui;

import app.content.ContentKt;

import java.util.List;

public final class ContentLambda implements gb.n_2 {
    public final List items;

    public ContentLambda(List list) {
        this.items = list;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Q.p_2 composer = (Q.p_2) composerArg;
        // When the low two bits of changedArg equal 2 (for example 6) and composer.z() is true,
        // composer.N() runs instead of rendering.
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
            composer.N();
        } else {
            ContentKt.Content(ContentKt.fromList(this.items), composer, 0);
        }
        return Ta.v_2.a;
    }
}
