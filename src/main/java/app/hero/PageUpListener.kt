package app.hero

import android.view.View
import app.scroll.ScrollHelper

/**
 * Focus listener of the registration form's e-mail (kind 0) and password fields (1 in edit mode,
 * 2 for a new account): a field that gains focus is scrolled to the top of the form, so it stays
 * clear of the keyboard.
 */
class PageUpListener(val fragment: RegistrationFormFragment, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) return
        val scrollView = fragment.scrollView ?: return
        ScrollHelper.scrollTo(scrollView, view, 0)
    }
}
