package org.cocos2dx.cpp;

/**
 * Billing results reported to native code. Each is implemented in native code.
 */
public class GoogleIAPJniHelper {
    public static native void googleBuyFail(int status);
    public static native void googleCheckComplete(int status);
    public static native void googleBuySucessForHall(int status);
    public static native void googleConsumeSuccess(int status);
    public static native void googleBuySuccess(int status);
}
