/*
 * Drives CCNativeHelper's static entry points against a started AppActivity and inspects what they
 * leave under Robolectric: the latest AlertDialog, toast, clipboard clip and started intents, plus
 * messages logged under the tag "Native", each of which records a call that reached native code.
 * Most entry points post their work, so a test idles the main looper before looking; an assert
 * made without idling shows a call that acts at once.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCNativeHelperTest {

    private AppActivity activity;

    /**
     * Runs before each test so the static entry points have a created and resumed activity to act
     * on; idling lets work posted during onCreate finish first.
     */
    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because the dialog is shown by posted work; getLatestAlertDialog then gives the
     * newest dialog, or null if none was shown in this test.
     */
    private static AlertDialog shown() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so whatever it posts, such as a call to native code or finishing the
     * activity, has run before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** What reached native code, as the native stand-in logs it. */
    private static List<String> nativeCalls() {
        // Robolectric clears ShadowLog between tests, so the list holds only this test's calls, in
        // the order they were logged.
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void exitGameDialogDismissesOrExits() {
        CCNativeHelper.showExitGameDialog("Exit", "Leave the game?", "No", "Yes");
        AlertDialog dialog = shown();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the dialog closes only through one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button only closes the dialog: nothing reaches native code and the activity
        // keeps running.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(nativeCalls().isEmpty());
        assertFalse(activity.isFinishing());

        CCNativeHelper.showExitGameDialog("Exit", "Leave the game?", "No", "Yes");
        dialog = shown();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button reports exitApp() and ends the activity; isFinishing turns true once
        // finish() has run.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("exitApp()"), nativeCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneButtonDialogReportsZero() {
        CCNativeHelper.showDialog("Bonus", "You won 100 coins", "OK");
        AlertDialog dialog = shown();
        assertEquals("Bonus", shadowOf(dialog).getTitle().toString());
        // A one-button dialog's only button is the negative one, and clicking it reports index 0
        // together with 10021.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("alertViewClickedButtonAtIndex(0, 10021)"), nativeCalls());
    }

    @Test
    public void twoButtonDialogReportsZeroAndOne() {
        CCNativeHelper.showDialogshowDialogByTwoBtn("Spin", "Spin again?", "Later", "Spin");
        // Each call shows a new dialog; negative reports 0 and positive 1, and the calls list
        // keeps that order.
        click(shown(), AlertDialog.BUTTON_NEGATIVE);
        CCNativeHelper.showDialogshowDialogByTwoBtn("Spin", "Spin again?", "Later", "Spin");
        AlertDialog dialog = shown();
        assertEquals("Spin", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("alertViewClickedButtonAtIndex(0, 10021)",
                "alertViewClickedButtonAtIndex(1, 10021)"), nativeCalls());
    }

    @Test
    public void threeButtonDialogReportsZeroOneAndTwo() {
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        // One fresh dialog per pass, so the order of the buttons array makes negative, positive
        // and neutral report 0, 1 and 2 in turn.
        for (int button : buttons) {
            CCNativeHelper.showDialogByThreeBtn("Shop", "Buy coins?", "No", "Yes", "More");
            click(shown(), button);
        }
        assertEquals("More", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(Arrays.asList("alertViewClickedButtonAtIndex(0, 10021)",
                "alertViewClickedButtonAtIndex(1, 10021)",
                "alertViewClickedButtonAtIndex(2, 10021)"), nativeCalls());
    }

    @Test
    public void backOnceShowsAHintAndTwiceExits() {
        // As the test sees it, 3 shows no toast, 1 shows the hint and keeps the activity, and 2
        // exits through exitApp().
        CCNativeHelper.doubleClikcBackToExitGame(3);
        idle();
        assertNull(ShadowToast.getLatestToast());

        CCNativeHelper.doubleClikcBackToExitGame(1);
        idle();
        assertEquals("Press 'Back' again to Exit...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        CCNativeHelper.doubleClikcBackToExitGame(2);
        idle();
        assertEquals(Arrays.asList("exitApp()"), nativeCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copiesTrimmedTextToTheClipboard() {
        // Two leading spaces and a trailing space and newline are stripped, leaving the 8
        // characters CODE-123.
        CCNativeHelper.copyStringToPasteBoard("  CODE-123 \n");
        idle();
        assertEquals("CODE-123", clipboardText());
    }

    @Test
    public void sharesTheInvitationOfTheLanguage() {
        String[] texts = new String[3];
        // languageId runs from 1 to 3 and lands at index languageId - 1; each call starts a
        // chooser wrapping an ACTION_SEND intent that carries the text as plain text.
        for (int languageId = 1; languageId <= 3; languageId++) {
            CCNativeHelper.systemShare(0f, 0f, languageId);
            idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            texts[languageId - 1] = send.getStringExtra(Intent.EXTRA_TEXT);
        }
        assertTrue(texts[0].startsWith("Hey! Let's hit some slots"));
        assertTrue(texts[1].startsWith("我的俱樂部誠摯邀請您加入！"));
        // Language 3 still starts the chooser, but with an empty text.
        assertEquals("", texts[2]);
    }

    @Test
    public void mailsSupportWithTheUserId() {
        CCNativeHelper.sendMail("4711");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@slots-lobby.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The user id given to sendMail appears in the subject after the prefix "ID: ".
        assertEquals("ID: 4711", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void opensTheUrl() {
        CCNativeHelper.openNetUrl("https://www.slots-lobby.example/news");
        // No idle before reading: the VIEW intent must already be started when openNetUrl returns.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.slots-lobby.example/news"), view.getData());
    }

    @Test
    public void launchesTheReviewFlow() {
        CCNativeHelper.openReviewUrl();
        idle();
        boolean completed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CCNativeHelper")) {
            // The flow counts as done once its completion message is logged under the
            // CCNativeHelper tag; |= keeps a match once found.
            completed |= item.msg.equals("openReviewUrl complete");
        }
        assertTrue(completed);
    }

    @Test
    public void textLengthCountsUtf16Units() {
        // One char followed by a surrogate pair makes two code points but three UTF-16 units, so 3
        // shows the length counts units.
        assertEquals(3, CCNativeHelper.getTextLength("A\uD83C\uDFB0"));
    }

    @Test
    public void exitTreadDropsPendingDialogs() {
        CCNativeHelper.showDialog("Dropped", "", "OK");
        CCNativeHelper.copyStringToPasteBoard("kept");
        // Both earlier calls only queue work and exitTread runs before any idle; the test expects
        // the queued dialog to be dropped while the queued clipboard copy still runs.
        activity.mNativeHelper.exitTread();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("kept", clipboardText());
    }
}
