/*
 * Bridges native game code to Android UI services. Each static entry point stores its arguments in
 * static fields or in a DialogMessage, then posts a message code to one shared Handler. The
 * handler's handleMessage does the real work: dialogs, clipboard, share, mail, toast, exit or
 * in-app review. The constructor must run before any message is handled, because it sets the
 * activity reference that every handler case uses and it starts the asynchronous ReviewInfo
 * request that openReviewUrl depends on. Dialog buttons report back to native code through
 * alertViewClickedButtonAtIndex.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class CCNativeHelper {

    private static final String TAG = "CCNativeHelper";
    public static boolean debug;
    /**
     * Static so the static handler and static entry points can reach it. It stays null until an
     * instance is constructed, and any handler case that runs before then fails on it.
     */
    private static AppActivity mActivity;

    CCNativeHelper(AppActivity activity){
        mActivity=activity;

        Log.w(TAG, "CCNativeHelper");

        // The review request is asynchronous, so reviewInfo stays null until the listener reports
        // success. On failure it remains null and openReviewUrl silently does nothing.
        manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = task
                            .getResult();
                    Log.w(TAG, "We can get the ReviewInfo object");
                    Log.w(TAG, "reviewInfo == " + reviewInfo);

                } else {
                    // There was some problem, continue regardless of the result.
                    Log.w(TAG, "There was some problem, continue regardless of the result.");
                }
            }
        });
    }

    /**
     * Only posts the request. Whether a review flow actually starts depends on reviewInfo having
     * been fetched by the constructor's listener.
     */
    public static void openReviewUrl() {

        handler.sendEmptyMessage(OPENREVIEWURL);
    }

    /**
     * Counts UTF-16 code units, not characters. For example "ab" gives 2, while a single emoji
     * outside the basic plane gives 2 as well. A null text throws NullPointerException.
     */
    public static int getTextLength(String text) {
        return text.length();
    }

    /**
     * The text goes through a shared static field instead of the message. If a second call happens
     * before the handler runs, the clipboard gets the later text.
     */
    public static void copyStringToPasteBoard(String msg) {
        _copyMsg=msg;
        handler.sendEmptyMessage(USEPASTEBOARD);
    }

    public static String _copyMsg;

    /**
     * Only languageId is used; x and y are ignored. 1 and 2 pick a share text, and any other value
     * shares an empty string.
     */
    public static void systemShare(float x, float y, int languageId) {
        // Kept in a static field that the USESYSTEMSHARE case reads when the message is handled.
        _lanagerID=languageId;
        handler.sendEmptyMessage(USESYSTEMSHARE);
    }

    public static int _lanagerID;

    /**
     * The user id is read later by the SENDMAIL case to build the mail subject.
     */
    public static void sendMail(String user_id) {
        _gameUserID=user_id;
        handler.sendEmptyMessage(SENDMAIL);
    }

    public static String _gameUserID;

    /**
     * Message codes for the handler.
     */
    private final static int EXITGAMEDIALOG = 0;
    private final static int ALERTDIALOG = 1;
    private final static int ALERTDIALOGTWOBTN = 2;
    private final static int ALERTDIALOGBYTHREEBTN=3;
    private final static int USEPASTEBOARD = 4;
    private final static int USESYSTEMSHARE = 5;
    private final static int SENDMAIL = 6;
    private final static int FIRSTBACKTOEXITMSG = 7;
    private final static int SECONDBACKTOEXITMSG = 8;
    private final static int OPENREVIEWURL = 9;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that initializes this
     * class, and every case below runs on that thread. Each case reads the static fields or the
     * DialogMessage prepared by the matching entry point.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the handling thread has been interrupted, the message is consumed without doing
            // anything.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case EXITGAMEDIALOG:
                        // The message object is the DialogMessage built by showExitGameDialog.
                        // Both button labels come from it.
                        DialogMessage dm = (DialogMessage) msg.obj;
                        // The dialog is not cancelable, so back or an outside tap cannot close it.
                        // The negative button only dismisses, while the positive button ends the
                        // app.
                        new AlertDialog.Builder(mActivity)
                                .setTitle(dm.title)
                                .setCancelable(false)
                                .setMessage(dm.msg)
                                .setNegativeButton(dm.btnText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(dm.btnText1,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Order: the exit runnable and native exitApp run
                                                // before the process is killed, so the activity
                                                // finishes and the native side is told first.
                                                mActivity.exitThread.run();
                                                exitApp();
                                                android.os.Process
                                                        .killProcess(android.os.Process.myPid());
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                        break;
                    case ALERTDIALOG:
                        DialogMessage dm1 = (DialogMessage) msg.obj;
                        new AlertDialog.Builder(mActivity)
                                .setTitle(dm1.title)
                                .setCancelable(false)
                                .setMessage(dm1.msg)
                                .setNegativeButton(dm1.btnText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // The single button reports index 0 to native code,
                                                // with the same status value that every dialog in
                                                // this handler passes.
                                                alertViewClickedButtonAtIndex(0,10021);
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                        break;
                    case ALERTDIALOGTWOBTN:
                        DialogMessage dm2 = (DialogMessage) msg.obj;
                        new AlertDialog.Builder(mActivity)
                                .setTitle(dm2.title)
                                .setCancelable(false)
                                .setMessage(dm2.msg)
                                .setNegativeButton(dm2.btnText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // In two-button dialogs the negative button reports
                                                // index 0 and the positive button reports index 1.
                                                alertViewClickedButtonAtIndex(0,10021);
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(dm2.btnText1,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                alertViewClickedButtonAtIndex(1,10021);
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                        break;
                    case ALERTDIALOGBYTHREEBTN:
                        DialogMessage dm3 = (DialogMessage) msg.obj;
                        new AlertDialog.Builder(mActivity)
                                .setTitle(dm3.title)
                                .setCancelable(false)
                                .setMessage(dm3.msg)
                                .setNegativeButton(dm3.btnText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Three-button mapping: negative is 0, positive is
                                                // 1, neutral is 2. The native side tells the buttons
                                                // apart only by this index.
                                                alertViewClickedButtonAtIndex(0,10021);
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(dm3.btnText1,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                alertViewClickedButtonAtIndex(1,10021);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNeutralButton(dm3.btnText2,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                alertViewClickedButtonAtIndex(2,10021);
                                                dialog.dismiss();
                                            }
                                        })
                                .create().show();
                        break;
                    case USEPASTEBOARD:
                        // trim() strips leading and trailing whitespace before copying, so "  abc
                        // \n" lands on the clipboard as "abc". The clip label is null.
                        ClipboardManager clipboard = (ClipboardManager) mActivity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null,
                                _copyMsg.trim());
                        clipboard.setPrimaryClip(clip);
                        break;
                    case USESYSTEMSHARE:
                        String shareText = "";
                        switch (_lanagerID) {
                            case 1:
                                shareText = "Hey! Let's hit some slots on GOLDBAR SLOTS! http://www.slots-lobby.example/LobbyEntertainment/Pages/FacebookGameLink.html";
                                break;
                            case 2:
                                shareText = "我的俱樂部誠摯邀請您加入！http://www.slots-lobby.example/LobbyEntertainment/Pages/FacebookGameLink.html";

                                break;

                            default:
                                shareText = "";
                        }
                        // Sends a plain-text ACTION_SEND through a chooser, so the user picks the
                        // target app each time.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                /* 建立分享Dialog */
                        mActivity.startActivity(Intent.createChooser(intent, "分享"));
                        break;
                    case SENDMAIL:
                        // The subject is "ID: " followed by the stored user id; for example user
                        // id "123" gives "ID: 123". No body text is added.
                        String[] tos = {"support@slots-lobby.example"}; // 収件人
                        Intent mail = new Intent(Intent.ACTION_SEND);
                        mail.setType("plain/text");
                        mail.putExtra(Intent.EXTRA_EMAIL, tos);
                        mail.putExtra(Intent.EXTRA_SUBJECT, "ID: " + _gameUserID);
                        mActivity.startActivity(Intent.createChooser(mail, "请选择邮件类应用"));
                        break;
                    case FIRSTBACKTOEXITMSG:
                        Toast.makeText(mActivity, "Press 'Back' again to Exit...", Toast.LENGTH_SHORT).show();
                        break;
                    case SECONDBACKTOEXITMSG:
                        // Same exit order as the exit dialog's positive button, but with no
                        // confirmation step.
                        mActivity.exitThread.run();
                        exitApp();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case OPENREVIEWURL:
                        // When the flow is complete, no matter the result, the app continues
                        // with execution.
                        if(reviewInfo!=null) {
                            // The completion listener only logs. The game receives no callback
                            // about whether the review UI appeared.
                            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Log.w(TAG, "openReviewUrl complete");
                                }
                            });
                        }
                        break;

                }
            }
        }
    };

    /**
     * Removes pending messages with codes 0 to 3, which are the dialog codes, and any posted
     * exitThread callbacks. Messages with codes 4 to 9 stay queued.
     */
    public void exitTread(){
        if(handler!=null){
            for(int i=0;i<4;i++){
                if(handler.hasMessages(i)){
                    handler.removeMessages(i);
                }
            }
            handler.removeCallbacks(mActivity.exitThread);

        }
    }

    /**
     * obtainMessage takes a pooled Message already targeted at this handler, so sendToTarget
     * queues it there. The dialog is shown later on the handler's thread, not inside this call.
     */
    public static void showExitGameDialog(String title, String msg,
                                          String btnText, String btnText1) {

        Message m = handler.obtainMessage();
        m.what = EXITGAMEDIALOG;
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        dm.btnText = btnText;
        dm.btnText1 = btnText1;
        m.obj = dm;
        m.sendToTarget();
    }

    public static void showDialog(String title, String msg, String btnText) {

        Message m = handler.obtainMessage();
        m.what = ALERTDIALOG;
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        dm.btnText = btnText;
        m.obj = dm;
        m.sendToTarget();
    }

    /**
     * A value of 1 shows the "press again" toast and 2 exits the app. Any other value is ignored.
     */
    public static void doubleClikcBackToExitGame(int times) {
        if (times == 1) {
            handler.sendEmptyMessage(FIRSTBACKTOEXITMSG);
        } else if (times == 2) {
            handler.sendEmptyMessage(SECONDBACKTOEXITMSG);
        }

    }

    /**
     * Packs both labels so the two-button case can map negative to index 0 and positive to index
     * 1.
     */
    public static void showDialogshowDialogByTwoBtn(String title, String msg,
                                                    String btnText, String btnText1) {

        Message m = handler.obtainMessage();
        m.what = ALERTDIALOGTWOBTN;
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        dm.btnText = btnText;
        dm.btnText1 = btnText1;
        m.obj = dm;
        m.sendToTarget();
    }

    /**
     * btnText2 becomes the neutral button, which reports index 2.
     */
    public static void showDialogByThreeBtn(String title, String msg,
                                                    String btnText, String btnText1,String btnText2) {

        Message m = handler.obtainMessage();
        m.what = ALERTDIALOGBYTHREEBTN;
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        dm.btnText = btnText;
        dm.btnText1 = btnText1;
        dm.btnText2 = btnText2;
        m.obj = dm;
        m.sendToTarget();
    }

    /**
     * Runs directly on the caller's thread rather than through the handler. If no installed app
     * handles the URI, startActivity throws ActivityNotFoundException.
     */
    public static void openNetUrl(String url){

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        mActivity.startActivity(it);

    }

    /**
     * Implemented in native code. Every dialog here calls it from its button listener with the
     * pressed button's index.
     */
    public native static void alertViewClickedButtonAtIndex(int cancelButtonIndex, int status);//0,1,2

    public static native void setWindowAndKeyboardHeight(int viewWidth,
                                                         int viewHeight, int keyboardWidth, int keyboardHeight);
    /**
     * Native hook called by both exit paths before the process is killed.
     */
    public static native void exitApp();
    /**
     * Written by the constructor and read by the OPENREVIEWURL case. reviewInfo stays null until
     * the review request succeeds.
     */
    public static ReviewManager manager;
    public static ReviewInfo reviewInfo;

}
