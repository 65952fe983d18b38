/*
 * Removes the stored data of one feature when the privacy manager reports that feature as off,
 * choosing the feature by mode. Mode 0 casts the owner to an identifiers component and checks
 * analytics. Any other mode casts it to a tag group component and checks tags. Each removal runs
 * while holding the lock that the owner or its channel manager exposes for that data.
 */
package app.state;

import app.core.BaseComponent;
import app.core.Feature;
import app.core.Preferences;
import app.core.Task;

import app.actions.RunnableAction;
import app.channel.ChannelManager;

import app.push.TagGroupComponent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class StateResetTask implements Task {
    /**
     * Only 0 picks the identifiers branch in run(); every other value, negative ones included,
     * picks the tags branch.
     */
    public final int mode;
    public final BaseComponent owner;
    public final Preferences store;

    public StateResetTask(BaseComponent owner, Preferences store, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.store = store;
    }

    // Clears the stored data of a feature once that feature is disabled.
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                if (!((IdentifiersComponent)this.owner).privacyManager.isEnabled(Feature.ANALYTICS)) {
                    IdentifiersComponent identifiers = (IdentifiersComponent)this.owner;
                    // Queues a RunnableAction built with code 19 on the identifiers executor
                    // before the stored identifiers are cleared.
                    RunnableAction action = new RunnableAction(identifiers, 19);
                    identifiers.executor.execute(action);
                    Object lockObject = ((IdentifiersComponent)this.owner).identifiersLock;
                    Preferences preferences = this.store;
                    synchronized (lockObject) {
                        preferences.remove("com.urbanairship.analytics.ASSOCIATED_IDENTIFIERS");
                    }
                }
                return;
            }
            default: {
                // If the owner is not a TagGroupComponent, this cast throws ClassCastException.
                TagGroupComponent tagGroupComponent = (TagGroupComponent)this.owner;
                if (!tagGroupComponent.privacyManager.isEnabled(Feature.TAGS)) {
                    Lock lock = tagGroupComponent.tagLock;
                    Preferences preferences = this.store;
                    lock.lock();
                    try {
                        preferences.remove("com.urbanairship.push.TAGS");
                    }
                    finally {
                        lock.unlock();
                    }
                    // Pending audience updates are stored apart from the tags, so they are cleared
                    // under the channel manager's own lock.
                    ChannelManager channelManager = tagGroupComponent.channelManager;
                    ReentrantLock pendingLock = (ReentrantLock)channelManager.pendingLock;
                    pendingLock.lock();
                    try {
                        ((Preferences)channelManager.preferenceStore).remove("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES");
                    }
                    finally {
                        pendingLock.unlock();
                    }
                }
                // Runs even when tags are still enabled, so every run of this branch ends with an
                // update dispatch.
                tagGroupComponent.dispatchUpdate(2);
                return;
            }
        }
    }
}
