/*
 * Base listener that does not handle messages on the calling thread: each one is handed, with this
 * listener, to a main-thread task.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.MessageListener;

import tasks.MainThreadTask;

public abstract class AsyncMessageListener implements MessageListener
{
    public AsyncMessageListener()
    {
    }

    public abstract void handleMessage(Object obj);

    /**
     * Final, so subclasses cannot bypass the hand-off and must put their logic in handleMessage.
     */
    @Override
    public final void onMessage(Object m)
    {
        DisplayUtils.runOnMainThread(new MainThreadTask(23, this, m, false));
    }
}
