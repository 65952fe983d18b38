package com.vallera.branovan.android.sdk.message;

/**
 * Receives the result message of an SDK call.
 */
public interface MessageListener<T> {
    void onMessage(T message);
}
