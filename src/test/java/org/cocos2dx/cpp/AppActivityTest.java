/*
 * Starts AppActivity under Robolectric and idles the main looper so posted work runs, then checks
 * that onCreate made all three helpers and that the static field cleared first in CCNativeHelper
 * was filled again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startCreatesTheHelpersAndCompletesTheReviewRequest() {
        CCNativeHelper.reviewInfo = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.mNativeHelper);
        assertNotNull(activity.mCkoJniHelper);
        assertNotNull(AppActivity.getGoogleIAPHandler());
        assertNotNull(CCNativeHelper.reviewInfo);
    }
}
