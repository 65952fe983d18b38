/*
 * Dialog button handler that hides the keyboard, reads the typed name, shows progress and asks the
 * SDK to create an invite. The result comes back to InviteMessageListener in its creation mode.
 */
package app.hero;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Click listener that creates an invite with the entered name
 */

public final class CreateInviteClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final InvitesFragment owner;

    public CreateInviteClickListener(InvitesFragment invitesFragment, EditText editText) {
        owner = invitesFragment;
        input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final InvitesFragment invitesFragment = owner;
        invitesFragment.hideKeyboard();
        final EditText editText = input;
        final String name = editText.getText().toString();

        //Create invite
        invitesFragment.showProgress();
        // Mode 1 sends the reply into InviteMessageListener's creation branch. An empty field is
        // sent as an empty name.
        invitesFragment.getWhiteLabelApplication().sdk.createInvite(new InviteMessageListener(owner, 1), name);
    }
}
