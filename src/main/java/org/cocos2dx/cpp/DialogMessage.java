package org.cocos2dx.cpp;

/**
 * Texts of a dialog, carried in a Message from a static entry point to the handler.
 */
public class DialogMessage {
    public String title;
    public String msg;
    public String btnText;
    public String btnText1;
    public String btnText2;
}
