package flags;

import android.content.Context;
import android.widget.Toast;

/**
 * Runs on the main thread; mode 1 (the only one used) shows the text as a short toast.
 */
public final class ToastRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final String text;

    public ToastRunnable(int mode, Context context, String text) {
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        if (mode == 1) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
