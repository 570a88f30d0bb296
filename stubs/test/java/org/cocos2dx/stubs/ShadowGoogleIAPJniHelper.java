/*
 * Stand-in for the game's native library (the engine side, not rebuilt): GoogleIAPJniHelper's
 * natives log their name and status under the tag "Native". Registered in robolectric.properties.
 */
package org.cocos2dx.stubs;

import android.util.Log;

import org.cocos2dx.cpp.GoogleIAPJniHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleIAPJniHelper.class)
public class ShadowGoogleIAPJniHelper {

    @Implementation
    protected static void googleBuyFail(int status) {
        Log.i(ShadowCCNativeHelper.TAG, "googleBuyFail(" + status + ")");
    }

    @Implementation
    protected static void googleCheckComplete(int status) {
        Log.i(ShadowCCNativeHelper.TAG, "googleCheckComplete(" + status + ")");
    }

    @Implementation
    protected static void googleBuySucessForHall(int status) {
        Log.i(ShadowCCNativeHelper.TAG, "googleBuySucessForHall(" + status + ")");
    }

    @Implementation
    protected static void googleConsumeSuccess(int status) {
        Log.i(ShadowCCNativeHelper.TAG, "googleConsumeSuccess(" + status + ")");
    }

    @Implementation
    protected static void googleBuySuccess(int status) {
        Log.i(ShadowCCNativeHelper.TAG, "googleBuySuccess(" + status + ")");
    }
}
