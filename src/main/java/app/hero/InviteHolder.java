/*
 * Immutable pair that ties an invite to the invite item type it was listed under.
 */
package app.hero;

import com.vallera.branovan.android.sdk.model.Invite;

public final class InviteHolder {
    public final InviteItemType parent;
    public final Invite invite;

    public InviteHolder(final InviteItemType parent, final Invite invite) {
        this.parent = parent;
        this.invite = invite;
    }
}
