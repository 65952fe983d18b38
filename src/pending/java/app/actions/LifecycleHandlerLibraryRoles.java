/*
 * Reacts to callbacks of the androidx.lifecycle.e_2 observer interface, with mode choosing the
 * behaviour. In mode 1, callback b posts a DelayedRunnable to the main looper half a second later
 * and then passes this to b on holder, cast to androidx.lifecycle.o_2. In mode 2, onStop drops the
 * login request code from the CallbackRegistry in holder. The constructor shown builds only mode
 * 2, with a LoginButton target and a CallbackRegistry holder.
 */
package app.actions;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;

import com.facebook.login.widget.LoginButton;

import callback.CallbackRegistry;
import callback.RequestCode;
import emoji.AsyncHandlerFactory;
import emoji.DelayedRunnable;

// Left out of the build: LifecycleHandler against the renamed lifecycle observer interface, with its EmojiCompat (mode 1) and Facebook login button (mode 2) roles; nothing in the app reaches them.
public final class LifecycleHandler implements androidx.lifecycle.e_2 {
    public final int mode;

    public final Object target;
    public final Object holder;

    private void ignoreP(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreA(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreM(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreD(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreE(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreS(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreN(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreO(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreI(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreL(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreG(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreQ(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreK(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreJ(androidx.lifecycle.v_2 owner) {
        
    }
    private void ignoreR(androidx.lifecycle.v_2 owner) {
        
    }

    public LifecycleHandler(final CallbackRegistry h, final LoginButton target) {
        this.mode = 2;
        this.holder = h;
        this.target = target;
    }

    @Override
    public final void onStart(final androidx.lifecycle.v_2 owner) {
    }

    @Override
    public final void h(final androidx.lifecycle.v_2 owner) {
    }

    @Override
    public final void b(final androidx.lifecycle.v_2 owner) {
        switch (mode) {
            case 1:
                ((EmojiCompatInitializer)target).getClass();
                (Build.VERSION.SDK_INT >= 28 ? AsyncHandlerFactory.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper())).postDelayed(new DelayedRunnable(0), 500L);
                // The holder cast comes after the post, so in mode 1 a holder of the wrong type
                // throws only once the delayed runnable is already queued.
                final var hostLifecycle = (androidx.lifecycle.o_2)holder;
                hostLifecycle.b(this);
                break;
            default:
                break;
        }
    }

    @Override
    public final void c(final androidx.lifecycle.v_2 owner) {
    }

    @Override
    public final void onStop(final androidx.lifecycle.v_2 owner) {
        switch (mode) {
            // Modes 0 and 1 ignore onStop; any other mode, including 2, takes the default branch.
            case 0:
            case 1:
                break;
            default:
                final LoginButton target = (LoginButton)this.target;
                final var registry = (CallbackRegistry)holder;
                // target.I.getValue() is evaluated before the removal, and its result is not kept.
                target.I.getValue();
                final int code = RequestCode.Login.getCode();
                // The code is boxed with Integer.valueOf so the call removes by value, or by key,
                // rather than by position.
                registry.callbacks.remove(Integer.valueOf(code));
                break;
        }
    }

    @Override
    public final void onDestroy(final androidx.lifecycle.v_2 owner) {
    }
}
