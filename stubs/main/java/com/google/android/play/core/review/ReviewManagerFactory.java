/*
 * Stand-in for Play Core's in-app review service, which is a store service and is not rebuilt:
 * a request succeeds with a ReviewInfo, and a launched flow completes with no screen shown, as
 * the store decides that and there is no store here.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<ReviewInfo>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<Void>(null);
            }
        };
    }
}
