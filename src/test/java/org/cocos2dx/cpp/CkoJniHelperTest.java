/*
 * Checks that CkoJniHelper's JNI entry points round-trip through CkoHelper. The digest, base AES
 * and key-pair calls answer at once. The CBC and RSA calls only queue work, so a test idles the
 * main looper and then reads the result from a pair of static getters, a data text and its length,
 * in the form unwrap checks. The last test queues requests before exitTread to see which of them
 * still run.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CkoJniHelperTest {

    /**
     * 16 ASCII characters give 16 UTF-8 bytes: an IV of one AES block and a 128-bit key for the
     * text-key methods.
     */
    private static final String IV = "0123456789abcdef";
    private static final String KEY = "fedcba9876543210";
    /**
     * The ByKey methods Base64-decode key and IV, so these hold 16 raw bytes each, encoded without
     * line breaks.
     */
    private static final String RAW_IV = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
    private static final String RAW_KEY = Base64.encodeToString(KEY.getBytes(), Base64.NO_WRAP);

    private ActivityController<AppActivity> controller;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What native code reads: Base64 of the result, then "#end"; the length counts one more. */
    private static String unwrap(String data, int length) {
        assertTrue(data, data.endsWith("#end"));
        String base64 = data.substring(0, data.length() - "#end".length());
        assertEquals(base64.length() + 1, length);
        // When encrypting, the wrapped result is itself CkoHelper's Base64 ciphertext, so one
        // decode yields the text the matching decrypt call takes; e.g. Y29pbnM9MTAw#end comes with
        // length 13 and unwraps to coins=100.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void md5() {
        // 32 lowercase hex digits, two for each byte of the 16-byte digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CkoJniHelper.makeMd5ForJNI("abc"));
    }

    @Test
    public void baseEncryptDecryptsBack() {
        // Answers synchronously with AES/ECB output, so no idle is needed.
        String enc = CkoJniHelper.baseEncryptForJNI("coins=100", KEY);
        assertNotEquals("coins=100", enc);
        assertEquals("coins=100", CkoJniHelper.baseDecryptForJNI(enc, KEY));
    }

    @Test
    public void clientKeyPairGivesPublicAndPrivateKeys() {
        assertTrue(CkoJniHelper.genClientPublicKeyAndPrivateKeyForJNI());
        String publicKey = CkoJniHelper.getClientPublicKeyForJNI();
        assertNotNull(publicKey);
        // The X.509 public encoding and the PKCS#8 private encoding must differ.
        assertNotEquals(publicKey, CkoJniHelper.getClientPrivateKeyForJNI());
    }

    @Test
    public void aesEncryptDecryptsBack() {
        CkoJniHelper.genBasicAESEncryptForJNI("coins=100", IV, KEY);
        idle();
        String enc = unwrap(CkoJniHelper.getGenBasicAESEncryptData(), CkoJniHelper.getGenBasicAESEncryptDataLength());
        CkoJniHelper.genBasicAESDecryptForJNI(enc, IV, KEY);
        idle();
        // Reads the length from the field _result6Len rather than through a getter.
        assertEquals("coins=100", unwrap(CkoJniHelper.getGenBasicAESDecryptData(), CkoJniHelper._result6Len));
    }

    @Test
    public void aesByKeyEncryptDecryptsBack() {
        CkoJniHelper.genBasicAESEncryptByKeyForJNI("coins=100", RAW_IV, RAW_KEY);
        idle();
        String enc = unwrap(CkoJniHelper.getGenBasicAESEncryptByKeyData(), CkoJniHelper.getGenBasicAESEncryptByKeyDataLength());
        CkoJniHelper.genBasicAESDecryptByKeyForJNI(enc, RAW_IV, RAW_KEY);
        idle();
        assertEquals("coins=100", unwrap(CkoJniHelper.getGenBasicAESDecryptByKeyData(), CkoJniHelper.getGenBasicAESDecryptByKeyDataLength()));
    }

    @Test
    public void decryptingWithAWrongKeyGivesNothing() {
        CkoJniHelper.genBasicAESEncryptByKeyForJNI("coins=100", RAW_IV, RAW_KEY);
        idle();
        String enc = unwrap(CkoJniHelper.getGenBasicAESEncryptByKeyData(), CkoJniHelper.getGenBasicAESEncryptByKeyDataLength());
        // Also 16 bytes, so the key is accepted and the cipher reaches decryption; the test
        // expects an empty text of length 0, with no #end marker.
        String wrongKey = Base64.encodeToString(IV.getBytes(), Base64.NO_WRAP);
        CkoJniHelper.genBasicAESDecryptByKeyForJNI(enc, RAW_IV, wrongKey);
        idle();
        assertEquals("", CkoJniHelper.getGenBasicAESDecryptByKeyData());
        assertEquals(0, CkoJniHelper.getGenBasicAESDecryptByKeyDataLength());
    }

    @Test
    public void serverPublicKeyEncryptsAndPrivateKeyDecryptsBack() {
        CkoJniHelper.genClientPublicKeyAndPrivateKeyForJNI();
        // Encrypts with the client's own public key so its private key can decrypt; 2048-bit RSA
        // with PKCS#1 padding takes up to 245 bytes, far above the 9 of coins=100.
        CkoJniHelper.encryptByServerPublicKeyForJNI("coins=100", CkoJniHelper.getClientPublicKeyForJNI());
        idle();
        String enc = unwrap(CkoJniHelper.getEncryptByServerPublicKeyData(), CkoJniHelper.getEncryptByServerPublicKeyDataLength());
        CkoJniHelper.decryptByPrivateKeyForJNI(enc, CkoJniHelper.getClientPrivateKeyForJNI());
        idle();
        assertEquals("coins=100", unwrap(CkoJniHelper.getDecryptByPrivateKeyData(), CkoJniHelper.getDecryptByPrivateKeyDataLength()));
    }

    @Test
    public void exitTreadDropsPendingRequestsZeroToThree() {
        // Made directly through CkoHelper, so nothing is queued for it and no idle runs before
        // exitTread.
        String enc = CkoHelper.genBasicAESEncryptByKey("coins=100", RAW_IV, RAW_KEY);
        CkoJniHelper.genBasicAESDecryptByKeyForJNI(enc, RAW_IV, RAW_KEY);
        CkoJniHelper.genBasicAESEncryptByKeyForJNI("coins=100", RAW_IV, RAW_KEY);
        CkoJniHelper.genBasicAESEncryptForJNI("coins=100", IV, KEY);
        // No idle has run yet, so all three requests are still queued when exitTread is called.
        controller.get().mCkoJniHelper.exitTread();
        idle();
        // The test expects both ByKey requests to be dropped while the text-key encrypt still
        // yields data.
        assertEquals("", CkoJniHelper.getGenBasicAESDecryptByKeyData());
        assertEquals("", CkoJniHelper.getGenBasicAESEncryptByKeyData());
        assertTrue(CkoJniHelper.getGenBasicAESEncryptDataLength() > 0);
    }
}
