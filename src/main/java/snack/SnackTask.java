package snack;

import android.os.Handler;
import android.os.Looper;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.viewholder.ViewHolderTarget;
import tasks.TaskScheduler;
import timber.log.Timber;

/**
 * A task of the snack queue. Mode 13 (the only one used) shows its snack on the main thread and
 * holds the queue's single thread until the snack is gone, so snacks appear one after another.
 */
public final class SnackTask implements Runnable {
    /** Longest wait for one snack, also for an indefinite one, so the queue never stalls. */
    private static final long MAX_WAIT_MS = 10000L;

    public final int mode;
    public final TaskScheduler scheduler;
    public final ViewHolderTarget target;

    public SnackTask(int mode, TaskScheduler scheduler, ViewHolderTarget target) {
        this.mode = mode;
        this.scheduler = scheduler;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode != 13) {
            return;
        }
        final CountDownLatch dismissed = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> target.show(dismissed::countDown));
        final int duration = target.getSnackbar().getDuration();
        final long wait = duration == Snackbar.LENGTH_SHORT ? 2000L + 1000L
                : duration == Snackbar.LENGTH_LONG ? 3500L + 1000L
                : duration > 0 ? Math.min(duration + 1000L, MAX_WAIT_MS) : MAX_WAIT_MS;
        try {
            if (!dismissed.await(wait, TimeUnit.MILLISECONDS)) {
                Timber.d("Snack still showing, queue moves on: %s", TaskScheduler.describe(target));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
