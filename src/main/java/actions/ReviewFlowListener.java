/*
 * Completes the in-app review request. A successful task's ReviewInfo is passed, with the stored
 * activity, to launchReviewFlow. A failed request is only logged as a warning.
 */
package actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import timber.log.Timber;

/**
 * Receives the in-app review flow request and, once it succeeds, launches the review flow over the
 * activity.
 */
public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final Activity activity;

    public ReviewFlowListener(ReviewManager reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // getResult is read only after isSuccessful, because reading the result of a failed
            // task throws.
            reviewManager.launchReviewFlow(activity, task.getResult());
        } else {
            // Nothing else follows the warning, so no review appears and no retry is made.
            Timber.w(task.getException(), "In-app review flow could not be requested");
        }
    }
}
