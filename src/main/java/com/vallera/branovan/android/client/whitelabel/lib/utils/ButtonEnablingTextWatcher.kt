package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.hero.TextChangeListener

/**
 * A text watcher class used to enable or disable a button depending on the result of validating the user
 * input.
 *
 * @param delegate The delegate text change listener instance forwarding the callbacks.
 * @param button The button that is enabled if the result of text validation is true and disabled otherwise.
 */
@Suppress("UNUSED")
abstract class ButtonEnablingTextWatcher(private val delegate: TextChangeListener?,
                                         private val button: View) : TextWatcher {

    /**
     * Creates a new instance of this class by setting only the [button] property. It assumes that
     * the delegate is unused.
     *
     * @param button The button that is enabled if the result of text validation is true and disabled otherwise.
     */
    constructor(button: View) : this(null, button)

    /**
     * Sets the starting state by validating null, so isValid must accept null. This runs during
     * superclass construction, before subclass properties are initialised, so isValid must not
     * depend on them.
     */
    init {
        button.isEnabled = isValid(null)
    }

    /**
     * Determines whether the current input value is valid or not.
     *
     * @param s The char sequence to check.
     * @return True if the value is determined to be valid.
     */
    abstract fun isValid(s: CharSequence?): Boolean

    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Only this callback updates the button. afterTextChanged is the only callback forwarded to
     * the delegate.
     */
    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        button.isEnabled = isValid(s)
    }

    final override fun afterTextChanged(s: Editable?) {
        delegate?.afterTextChanged(s)
    }
}
