/*
 * The start: runs AppActivity under Robolectric, the Android host here, with the log on stdout.
 * Named so that surefire's default includes skip it; run it with `mvn -q test -Dtest=AppLauncher`.
 */
package org.cocos2dx.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AppActivity started: " + controller.get());
        controller.destroy();
    }
}
