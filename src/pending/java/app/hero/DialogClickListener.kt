package app.hero

import android.content.DialogInterface

/**
 * type picks the cast of target: 0 for InviteDialogFragment, 1 for x4.j_2, any other value for
 * x4.A_2. A mismatch throws ClassCastException.
 */
class DialogClickListener(val target: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (this.type) {
            0 -> (this.target as InviteDialogFragment).onDialogButtonClicked()
            1 -> {
                val fragment = this.target as x4.j_2
                val mainView = fragment.E0(false)
                fragment.B?.setContentView(mainView)
                fragment.Q?.let { fragment.L0(it) }
            }

            else -> {
                val loginManager = this.target as x4.A_2
                // d() runs only when u4.a_2.b returns false for y4.b_2; anything it throws goes to
                // u4.a_2.a instead of propagating.
                if (!u4.a_2.b(y4.b_2::class.java)) {
                    try {
                        loginManager.d()
                    } catch (e: Throwable) {
                        u4.a_2.a(e, y4.b_2::class.java)
                    }
                }
            }
        }
    }
}
