/*
 * Touch listener whose behavior depends on the kind given at construction, with the target passed
 * as Object and cast to match that kind. Kinds 0 and 1 consume down and up events; on up they
 * perform a click and call isBackEnabled on a BaseFragment or an OfferDetailFragment2 and discard
 * the result. Kind 2 acts only on up: it hides the keyboard, performs a click and moves focus to
 * the registration form's root layout. Any other kind consumes nothing.
 */
package app.hero;

import android.view.MotionEvent;
import android.view.View;

public final class TouchActionDispatcher implements View.OnTouchListener {

    public final int kind;
    public final Object target;

    public TouchActionDispatcher(Object callback, int callbackTrigger) {
        this.kind = callbackTrigger;
        this.target = callback;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Object targetObject = this.target;
        boolean consumed = false;
        switch (kind) {
            case 0: {
                // Returning true for ACTION_DOWN keeps the later events of the gesture coming to
                // this listener. Moves and cancels are left unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        consumed = true;
                        view.performClick();
                        ((BaseFragment) targetObject).isBackEnabled();
                        break;
                }
                break;
            }

            case 1: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        consumed = true;
                        view.performClick();
                        ((OfferDetailFragment2) targetObject).isBackEnabled();
                        break;
                }
                break;
            }
            case 2: {
                String keyIsEditMode = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                RegistrationFormFragment callback = (RegistrationFormFragment) targetObject;
                // Only ACTION_UP is consumed here, and other actions pass on to the view's own
                // handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    callback.hideKeyboard();
                    consumed = true;
                    view.performClick();
                    // Moving focus to the root layout takes it away from the focused input field
                    // after the keyboard is hidden.
                    callback.rootLayout.requestFocus();
                }
                break;
            }
            default:
                break;
        }
        return consumed;
    }
}
