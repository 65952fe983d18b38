/*
 * Lets listeners receive messages on the Android main thread. onMessage posts a task to a handler
 * on the main looper and returns at once, and subclasses supply handleOnMessage.
 */
package com.vallera.branovan.android.sdk.message;

import android.os.Handler;
import android.os.Looper;

import tasks.MainThreadTask;

public abstract class UiMessageListener<T> implements MessageListener<T> {

    // Hands the message over to the main thread
    @Override
    public void onMessage(final T message) {
        (new Handler(Looper.getMainLooper())).post(new MainThreadTask(13, this, message, false));
    }

    public abstract void handleOnMessage(final T message);
}
