package app.optin.ui;

import N.n0_2;

import app.list.ListItemView;
import app.list.ListState;
import app.list.context.ListContext;
import app.list.items.ListItemsState;

/**
 * Two shapes share these fields; the constructor chosen fixes kind and therefore which casts
 * invoke applies.
 */
public final class PendingWork implements gb.a_2 {
    public final Object source;
    public final Object scope;
    public final Object owner;
    public final int kind;

    public PendingWork(gb.a_2 task, Dc.c_2 scope, n0_2 message) {
        this.kind = 0;
        this.source = task;
        this.scope = scope;
        this.owner = message;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // The wrapped task runs first, so its effects happen before the show-sheet coroutine
            // is launched.
            case 0:
                ((gb.a_2) this.source).invoke();
                n0_2 navController = (n0_2) this.owner;
                yc.A_2.s((Dc.c_2) this.scope, null, null, new ShowSheetCoroutine(navController, null), 3);
                return Ta.v_2.a;
            default:
                // Builds a new ListItemView on every call; nothing is cached.
                return new ListItemView((ListState) this.owner, (ListItemsState) this.source, (ListContext) this.scope);
        }
    }

    public PendingWork(ListState state, ListItemsState items, ListContext eventBus) {
        this.kind = 1;
        this.owner = state;
        this.source = items;
        this.scope = eventBus;
    }
}
