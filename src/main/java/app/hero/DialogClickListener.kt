package app.hero

import android.content.DialogInterface

/**
 * type 0 casts target to InvitesFragment; a mismatch throws ClassCastException. Other types do
 * nothing.
 */
class DialogClickListener(val target: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (this.type) {
            0 -> (this.target as InvitesFragment).onDialogButtonClicked()

            else -> {
            }
        }
    }
}
