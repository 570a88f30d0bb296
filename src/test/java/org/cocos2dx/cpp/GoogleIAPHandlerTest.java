/*
 * Drives GoogleIAPHandler against the billing helper in com.asian.entertainment.util and the
 * PaidStore test helpers, checking what reaches native code, logged under the tag "Native", and
 * which purchase the handler hands on. Billing listeners run as posted main-thread work, so each
 * test idles the main looper before asserting. The store's purchases sit in a static map that
 * outlives a test, so setup empties it first.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.asian.entertainment.util.PaidStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPHandlerTest {

    private GoogleIAPHandler handler;

    @Before
    public void startApp() {
        PaidStore.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        handler = AppActivity.getGoogleIAPHandler();
        // Registers the skus coins_0 to coins_12 under indexes 0 to 12 before any buy or check.
        for (int i = 0; i < 13; i++) {
            handler.setBuyIdArray(i, "coins_" + i);
        }
        handler.setPublicKey("store-public-key");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached native code, as the native stand-in logs it. */
    private static List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * The handler must expose the purchase's payload as its id, plus the store JSON and the
     * signature that PaidStore builds for the sku.
     */
    private void assertPurchaseHandedOn(int purchasId, String sku) {
        assertEquals(purchasId, handler.getPurchasID());
        assertEquals(PaidStore.json(sku, purchasId), handler.getPurchaseData());
        assertEquals("signature-of-" + sku, handler.getDataSignature());
    }

    /** Checks the shown dialog and clicks its one button. */
    private static void clickDialog(String title, String message, String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void checkGooglePlayCompletesWhenNothingIsOwned() {
        handler.CheckGooglePlay();
        idle();
        assertEquals(Arrays.asList("googleCheckComplete(10025)"), nativeCalls());
    }

    @Test
    public void checkGooglePlayHandsOnAnOwnedPurchaseOnce() throws Exception {
        PaidStore.own("coins_4", 5);
        handler.CheckGooglePlay();
        // Idling runs the billing answers posted to the main thread.
        idle();
        assertPurchaseHandedOn(5, "coins_4");
        // getPayId gives the same payload as text, "5" here.
        assertEquals("5", handler.getPayId());
        handler.CheckGooglePlay();
        idle();
        // The purchase is still owned, since only consuming removes it, yet the second check
        // reports only googleCheckComplete, so the owned purchase reaches native code once.
        assertEquals(Arrays.asList("googleBuySucessForHall(10025)", "googleCheckComplete(10025)"), nativeCalls());
    }

    @Test
    public void unpaidBuyShowsTheBuyFailDialog() {
        // The default helper fails every purchase flow, so the failure dialog appears and native
        // code gets googleBuyFail(10020).
        handler.StartGoogleBuy(3, "coins_2");
        idle();
        clickDialog("Purchase failed", "The purchase was not completed.", "OK");
        assertEquals(Arrays.asList("googleBuyFail(10020)"), nativeCalls());
    }

    @Test
    @Config(shadows = PaidStore.class)
    public void paidBuyReportsSuccess() {
        // With PaidStore as shadow, the flow answers paid at once, with the id parsed from
        // extraData as payload, so 3 comes back through getPurchasID.
        handler.StartGoogleBuy(3, "coins_2");
        idle();
        assertEquals(Arrays.asList("googleBuySuccess(10018)"), nativeCalls());
        assertPurchaseHandedOn(3, "coins_2");
    }

    @Test
    public void useGoogleItemConsumesWhatTheStoreOwns() throws Exception {
        PaidStore.own("coins_7", 8);
        // The check first gives the handler the owned purchase, which UseGoogleItem then consumes,
        // and consuming removes the sku from the store.
        handler.CheckGooglePlay();
        idle();
        handler.UseGoogleItem();
        idle();
        assertEquals(Arrays.asList("googleBuySucessForHall(10025)", "googleConsumeSuccess(10026)"), nativeCalls());
        assertPurchaseHandedOn(8, "coins_7");
        assertFalse(PaidStore.owns("coins_7"));
    }

    @Test
    public void startBuyItemConsumesWhatTheStoreOwns() throws Exception {
        PaidStore.own("coins_12", 13);
        // No check comes first here; the test expects startBuyItem to find and consume the owned
        // purchase by itself.
        handler.startBuyItem();
        idle();
        assertEquals(Arrays.asList("googleConsumeSuccess(10026)"), nativeCalls());
        assertPurchaseHandedOn(13, "coins_12");
        assertFalse(PaidStore.owns("coins_12"));
    }

    @Test
    public void useGoogleItemBeforeSetupShowsTheBillingErrorDialog() {
        // Both calls come before any idle, so the helper's posted setup has not yet run; the test
        // expects the check to complete first and the billing error dialog to lead to
        // googleBuyFail.
        handler.UseGoogleItem();
        handler.CheckGooglePlay();
        idle();
        clickDialog("Billing not supported", "In-app billing is not available on this device.", "OK");
        assertEquals(Arrays.asList("googleCheckComplete(10025)", "googleBuyFail(10020)"), nativeCalls());
    }
}
