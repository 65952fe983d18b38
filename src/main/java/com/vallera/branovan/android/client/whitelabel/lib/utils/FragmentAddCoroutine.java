/*
 * A Kotlin suspend lambda written by hand that, when run, begins a FragmentManager transaction,
 * shows the given fragment and commits it. create copies the manager and fragment into a new
 * instance for each continuation; invoke makes that copy and runs invokeSuspend at once. The body
 * has no suspension point and always finishes with Unit.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FragmentAddCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FragmentManager fragmentManager;
    public final Fragment fragment;

    public FragmentAddCoroutine(FragmentManager fragmentManager, Fragment fragment, Continuation continuation) {
        // Arity 2 matches Function2: a CoroutineScope and a Continuation.
        super(2, continuation);
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    @Override // BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new FragmentAddCoroutine(this.fragmentManager, this.fragment, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        FragmentAddCoroutine coroutine = (FragmentAddCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is not used here; invoke always returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if this continuation was resumed with a failed Result, so a failure stops the
        // work before any transaction starts.
        ResultKt.throwOnFailure(obj);
        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(this.fragment);
        // commit() runs the transaction later on the main thread, and it throws
        // IllegalStateException if the manager has already saved its state.
        transaction.commit();
        return Unit.INSTANCE;
    }
}
