/*
 * Stand-in for the game's native library (the engine side, not rebuilt): CCNativeHelper's natives
 * log their name and arguments under the tag "Native", so that a run and a test see what reached
 * native code. Registered in robolectric.properties.
 */
package org.cocos2dx.stubs;

import android.util.Log;

import org.cocos2dx.cpp.CCNativeHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CCNativeHelper.class)
public class ShadowCCNativeHelper {

    public static final String TAG = "Native";

    @Implementation
    protected static void alertViewClickedButtonAtIndex(int cancelButtonIndex, int status) {
        Log.i(TAG, "alertViewClickedButtonAtIndex(" + cancelButtonIndex + ", " + status + ")");
    }

    @Implementation
    protected static void setWindowAndKeyboardHeight(int viewWidth, int viewHeight,
                                                     int keyboardWidth, int keyboardHeight) {
        Log.i(TAG, "setWindowAndKeyboardHeight(" + viewWidth + ", " + viewHeight + ", "
                + keyboardWidth + ", " + keyboardHeight + ")");
    }

    @Implementation
    protected static void exitApp() {
        Log.i(TAG, "exitApp()");
    }
}
