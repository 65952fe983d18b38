package app.optin.ui;

import androidx.compose.material3.SheetState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * The click handler of a bottom-sheet entry: runs the entry's action, then hides the sheet.
 */
public final class PendingWork implements Function0<Object> {
    public final Object source;
    public final Object scope;
    public final Object owner;
    public final int kind;

    public PendingWork(Function0 task, CoroutineScope scope, SheetState message) {
        this.kind = 0;
        this.source = task;
        this.scope = scope;
        this.owner = message;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // The wrapped task runs first, so its effects happen before the hide-sheet coroutine
            // is launched.
            case 0:
            default:
                ((Function0) this.source).invoke();
                SheetState sheetState = (SheetState) this.owner;
                BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> ShowSheetCoroutineKt.dismissSheet(sheetState, (kotlin.coroutines.Continuation) continuation));
                return Unit.INSTANCE;
        }
    }
}
