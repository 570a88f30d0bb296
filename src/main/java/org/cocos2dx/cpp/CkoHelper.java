package org.cocos2dx.cpp;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and ciphers behind CkoJniHelper. Texts are UTF-8, and keys, IVs and ciphertexts that are
 * binary travel as Base64 text without line breaks. Every method returns null (false for the key
 * pair) on any failure.
 */
public class CkoHelper {

    private static final String TAG = "CkoHelper";
    private static final String ECB = "AES/ECB/PKCS5Padding";
    private static final String CBC = "AES/CBC/PKCS5Padding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /** The client's RSA key pair, made by genClientPublicKeyAndPrivateKey. */
    private static KeyPair clientKeyPair;

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String makeMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return failed(e);
        }
    }

    /**
     * AES/ECB with the key's UTF-8 bytes.
     */
    public static String baseEncrypt(String data, String key) {
        return aes(Cipher.ENCRYPT_MODE, ECB, key, null, false, data);
    }

    public static String baseDecrypt(String data, String key) {
        return aes(Cipher.DECRYPT_MODE, ECB, key, null, false, data);
    }

    /**
     * AES/CBC with the UTF-8 bytes of passKey and dataIv as key and IV.
     */
    public static String genBasicAESEncrypt(String plainStr, String dataIv, String passKey) {
        return aes(Cipher.ENCRYPT_MODE, CBC, passKey, dataIv, false, plainStr);
    }

    public static String genBasicAESDecrypt(String encStr, String dataIv, String passKey) {
        return aes(Cipher.DECRYPT_MODE, CBC, passKey, dataIv, false, encStr);
    }

    /**
     * AES/CBC with passKey and dataIv given as Base64 text of the raw key and IV bytes.
     */
    public static String genBasicAESEncryptByKey(String plainStr, String dataIv, String passKey) {
        return aes(Cipher.ENCRYPT_MODE, CBC, passKey, dataIv, true, plainStr);
    }

    public static String genBasicAESDecryptByKey(String encStr, String dataIv, String passKey) {
        return aes(Cipher.DECRYPT_MODE, CBC, passKey, dataIv, true, encStr);
    }

    /**
     * Makes and keeps a new 2048-bit RSA key pair for the client.
     */
    public static boolean genClientPublicKeyAndPrivateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            clientKeyPair = generator.generateKeyPair();
            return true;
        } catch (Exception e) {
            failed(e);
            return false;
        }
    }

    /**
     * The X.509 encoding of the client's public key, or null before a pair exists.
     */
    public static String getClientPublicKey() {
        return clientKeyPair == null ? null : encode(clientKeyPair.getPublic().getEncoded());
    }

    /**
     * The PKCS#8 encoding of the client's private key, or null before a pair exists.
     */
    public static String getClientPrivateKey() {
        return clientKeyPair == null ? null : encode(clientKeyPair.getPrivate().getEncoded());
    }

    public static String encryptByServerPublicKey(String plainStr, String publicKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            return crypt(RSA, Cipher.ENCRYPT_MODE, key, null, plainStr);
        } catch (Exception e) {
            return failed(e);
        }
    }

    public static String decryptByPrivateKey(String encStr, String privateKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            return crypt(RSA, Cipher.DECRYPT_MODE, key, null, encStr);
        } catch (Exception e) {
            return failed(e);
        }
    }

    private static String aes(int mode, String transformation, String passKey, String dataIv,
                              boolean base64Keys, String text) {
        try {
            Key key = new SecretKeySpec(bytes(passKey, base64Keys), "AES");
            IvParameterSpec iv = CBC.equals(transformation)
                    ? new IvParameterSpec(bytes(dataIv, base64Keys)) : null;
            return crypt(transformation, mode, key, iv, text);
        } catch (Exception e) {
            return failed(e);
        }
    }

    private static byte[] bytes(String text, boolean base64) {
        return base64 ? Base64.decode(text, Base64.DEFAULT) : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Encrypting takes UTF-8 text and gives Base64; decrypting takes Base64 and gives UTF-8 text.
     */
    private static String crypt(String transformation, int mode, Key key, IvParameterSpec iv,
                                String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key, iv);
        if (mode == Cipher.ENCRYPT_MODE) {
            return encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String failed(Exception e) {
        Log.w(TAG, "failed: " + e);
        return null;
    }
}
