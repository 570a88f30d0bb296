package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. It creates the three bridges that native code calls, and hands the billing
 * handler on to native code through getGoogleIAPHandler().
 */
public class AppActivity extends Activity {

    private static GoogleIAPHandler mGoogleIAPHandler;
    CCNativeHelper mNativeHelper;
    CkoJniHelper mCkoJniHelper;

    /**
     * Run by CCNativeHelper when the player exits the game.
     */
    public Runnable exitThread = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNativeHelper = new CCNativeHelper(this);
        mCkoJniHelper = new CkoJniHelper(this);
        mGoogleIAPHandler = new GoogleIAPHandler(this);
    }

    public static GoogleIAPHandler getGoogleIAPHandler() {
        return mGoogleIAPHandler;
    }

    @Override
    protected void onDestroy() {
        mNativeHelper.exitTread();
        mCkoJniHelper.exitTread();
        super.onDestroy();
    }
}
