package com.vallera.branovan.android.client.whitelabel.lib.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Boxes the primitive result and passes it to the Boolean function. Both switch branches forward it
 * the same way, so kind does not change the outcome.
 */
public final class BooleanCallbackWrapper implements BooleanCallback
{
    public final int kind;
    public final Function1<Boolean, Unit> callback;

    public BooleanCallbackWrapper(Function1<Boolean, Unit> booleanAction, int kind)
    {
        this.kind = kind;
        this.callback = booleanAction;
    }

    @Override
    public final void onResult(boolean result)
    {
        switch (this.kind)
        {
        case 0:
        {
            Boolean value = result;
            callback.invoke(value);
            break;
        }
        default:
        {
            Boolean value = result;
            callback.invoke(value);
            break;
        }
        }
    }
}
