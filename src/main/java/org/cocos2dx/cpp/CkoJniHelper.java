/*
 * Exposes CkoHelper's hashing, key-pair and encryption routines to native code. The MD5, base and
 * key-pair wrappers return CkoHelper's result at once. The six AES and public/private-key
 * operations are split into a start call and fetch calls instead. The start call stores its inputs
 * in static fields, clears that operation's result and posts a message code. handleMessage then
 * runs the CkoHelper routine, Base64-encodes the returned string's bytes, and stores the result
 * and its length. Until the handler has run, the fetch calls give "" and 0.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

public class CkoJniHelper {

    private static final String TAG = "CkoJniHelper";
    /**
     * When set, the handler and the getters log inputs, results and lengths.
     */
    public static boolean debug;
    private AppActivity mActivity;
    CkoJniHelper(AppActivity activity){
        mActivity=activity;
    }
    /**
     * Synchronous pass-through; the result comes straight from CkoHelper on the caller's thread.
     */
    public static String makeMd5ForJNI(String str){

        return    CkoHelper.makeMd5(str);

    }

    public static String baseEncryptForJNI(String dataIv,String passKey){

        return CkoHelper.baseEncrypt(dataIv,passKey);

    }

    public static String baseDecryptForJNI(String dataIv,String passKey){

        return CkoHelper.baseDecrypt(dataIv,passKey);

    }

    /**
     * Synchronous. The generated keys are read back through the two getters below.
     */
    public static boolean genClientPublicKeyAndPrivateKeyForJNI() {

        return CkoHelper.genClientPublicKeyAndPrivateKey( );
    }

    public static String getClientPublicKeyForJNI() {

        return CkoHelper.getClientPublicKey( );
    }

    public static String getClientPrivateKeyForJNI() {

        return CkoHelper.getClientPrivateKey( );
    }

    public static String _plainStr2;
    public static String _dataIv2;
    public static String _passKey2;

    /**
     * Posts code 4. Inputs are read from the _2 fields when the handler runs, so a repeated call
     * before then replaces them.
     */
    public static void genBasicAESEncryptForJNI(String plainStr,String dataIv,String passKey) {
        _plainStr2=plainStr;
        _dataIv2=dataIv;
        _passKey2=passKey;
        // The result is cleared first, so a caller polling too early gets "" instead of a stale
        // earlier result.
        _result5=null;
        _result5Len=0;
        handler.sendEmptyMessage(4);

    }
    public static String _result5;
    public static int _result5Len;

    /**
     * Appends "#end" after the Base64 text. For example a stored "QUJD\n" is returned as
     * "QUJD\n#end". A null result returns "" with no marker.
     */
    public static String getGenBasicAESEncryptData() {
        if(debug){
            Log.w(TAG,"_result5 === "+_result5);
        }
        if(_result5==null){
            return  "";
        }
        return  _result5+"#end";

    }
    /**
     * The length counts the Base64 text plus one and excludes the "#end" suffix. For example
     * "YWJj\n" gives 6.
     */
    public static  int getGenBasicAESEncryptDataLength() {
        return _result5Len;
    }
    public static String _encStr2;
    public static String _dataIv3;
    public static String _passKey3;

    /**
     * Posts code 5. Its inputs use the _2 and _3 fields, separate from the by-key variant's
     * fields.
     */
    public static void genBasicAESDecryptForJNI(String encStr,String dataIv,String passKey) {
        _encStr2=encStr;
        _dataIv3=dataIv;
        _passKey3=passKey;
        _result6=null;
        _result6Len=0;
        handler.sendEmptyMessage(5);
    }
    public static String _result6;
    public static int _result6Len;

    /**
     * Same "#end" rule as the other getters, applied to the result of code 5.
     */
    public static String getGenBasicAESDecryptData() {
        if(debug){
            Log.w(TAG,"_result6 === "+_result6);
            Log.w(TAG,"_result6Len === "+_result6Len);
        }
        if(_result6==null){
            return  "";
        }
        return  _result6+"#end";
    }
    public static String _plainStr1;
    public static String _dataIv;
    public static String _passKey;

    /**
     * Posts code 3, which reads _plainStr1, _dataIv and _passKey.
     */
    public static void genBasicAESEncryptByKeyForJNI(String plainStr,String dataIv,String passKey) {
        _plainStr1=plainStr;
        _dataIv=dataIv;
        _passKey=passKey;
        _result3=null;
        _result3Len=0;
        handler.sendEmptyMessage(3);

    }

    /**
     * Returns "" until code 3 has been handled and produced a non-null result.
     */
    public static String getGenBasicAESEncryptByKeyData() {
        if(debug){
            Log.w(TAG,"_result3 === "+_result3);
            Log.w(TAG,"_result3Len === "+_result3Len);
        }
        if(_result3==null){
            return  "";
        }
        return  _result3+"#end";
    }
    public static  int getGenBasicAESEncryptByKeyDataLength() {
        return _result3Len;
    }
    public static String _result3;
    public static int _result3Len;


    public static String _encStr1;
    public static String _dataIv1;
    public static String _passKey1;

    /**
     * Posts code 0. Decrypt-by-key is the only operation that shares its code with exitTread's
     * first cleared slot, as do codes 1 to 3.
     */
    public static void genBasicAESDecryptByKeyForJNI(String encStr,String dataIv,String passKey) {
        _encStr1=encStr;
        _dataIv1=dataIv;
        _passKey1=passKey;
        _result4=null;
        _result4Len=0;
        handler.sendEmptyMessage(0);
    }

    /**
     * The decrypted text is returned Base64-encoded, not as plain text, so the native side must
     * decode it.
     */
    public static String getGenBasicAESDecryptByKeyData() {
        if(debug){
            Log.w(TAG,"_result4 === "+_result4);
            Log.w(TAG,"_result4Len === "+_result4Len);
        }
        if(_result4==null){
            return  "";
        }
        return  _result4+"#end";
    }
    public static  int getGenBasicAESDecryptByKeyDataLength() {
        return _result4Len;
    }
    public static  String _result4;
    public static  int _result4Len;

    public static String _plainStr;
    public static String _publicKey;
    
    /**
     * Posts code 1. The plain text and server public key are kept until the handler reads them.
     */
    public static void encryptByServerPublicKeyForJNI(String plainStr,String publicKey) {
        _plainStr=plainStr;
        _publicKey=publicKey;
        _result1=null;
        _result1Len=0;
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns the Base64 form of CkoHelper's encrypted string followed by "#end", or "" while the
     * result is null.
     */
    public static String getEncryptByServerPublicKeyData() {
        if(debug){
            Log.w(TAG,"_result1 === "+_result1);
            Log.w(TAG,"_result1Len === "+_result1Len);
        }
        if(_result1==null){
            return  "";
        }
        return  _result1+"#end";
    }
    public static int getEncryptByServerPublicKeyDataLength() {
        return _result1Len;
    }
    public static String _result1;
    public static int _result1Len;


    public static String _encStr;
    public static String _privateKey;
    /**
     * Posts code 2, which reads _encStr and _privateKey.
     */
    public static void decryptByPrivateKeyForJNI(String encStr,String privateKey) {
        _encStr=encStr;
        _privateKey=privateKey;
        _result2=null;
        _result2Len=0;
        handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern as the other getters: the Base64 text plus "#end", or "" when there is no
     * result.
     */
    public static String getDecryptByPrivateKeyData() {
        if(debug){
            Log.w(TAG,"_result2 === "+_result2);
            Log.w(TAG,"_result2Len === "+_result2Len);
        }
        if(_result2==null){
            return  "";
        }
        return  _result2+"#end";
    }

    public static int getDecryptByPrivateKeyDataLength() {
        return _result2Len;
    }

    public static String _result2;
    public static int _result2Len;


    /**
     * The no-argument constructor binds to the looper of the thread that initializes this class.
     * Each code runs one CkoHelper routine on the fields set by its start call. Codes map as
     * follows: 0 is decrypt by key, 1 is server-key encrypt, 2 is private-key decrypt, 3 is
     * encrypt by key, 4 is AES encrypt and 5 is AES decrypt.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the handling thread is interrupted, the message is dropped, and the result stays
            // null from the start call.
            if (!Thread.currentThread().isInterrupted()) {

                switch (msg.what) {

                    case 0:
                        String decryptedByKey=CkoHelper.genBasicAESDecryptByKey(_encStr1,_dataIv1,_passKey1);
                        if(debug){
                            Log.w(TAG, "decryptedByKey === " + decryptedByKey);
                        }
                        if(decryptedByKey==null){
                            _result4=null;
                        }else {
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android. Base64.DEFAULT inserts line breaks every 76 output
                            // characters and ends with a newline; for example "abc" becomes
                            // "YWJj\n".
                            _result4 = Base64.encodeToString(decryptedByKey.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result4 === " + _result4);
                            }
                        }
                        // A null result gives length 0. Otherwise the length is the Base64 length
                        // plus one, so "YWJj\n" (5 characters) gives 6.
                        _result4Len=_result4==null?0:_result4.length()+1;
                        if(debug){
                            Log.w(TAG, "_result4Len === " + _result4Len);
                        }


                        break;
                    case 1:
                        String encryptedByServerKey=CkoHelper.encryptByServerPublicKey(_plainStr,_publicKey);
                        if(debug){
                            Log.w(TAG, "encryptedByServerKey === " + encryptedByServerKey);
                        }
                        if(encryptedByServerKey==null){
                            _result1=null;
                        }else{
                            // Same encoding and length rule as code 0, applied to the server-key
                            // encryption output.
                            _result1 = Base64.encodeToString(encryptedByServerKey.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result1 === " + _result1);
                            }
                        }
                        _result1Len=_result1==null?0:_result1.length()+1;
                        if(debug){
                            Log.w(TAG, "_result1Len === " + _result1Len);
                        }
                        break;
                    case 2:
                        String decryptedByPrivateKey=CkoHelper.decryptByPrivateKey(_encStr,_privateKey);
                        if(debug){
                            Log.w(TAG, "decryptedByPrivateKey === " + decryptedByPrivateKey);
                        }
                        if(decryptedByPrivateKey==null){
                            _result2=null;
                        }else{
                            // A null return from CkoHelper leaves _result2 null, so the getter
                            // returns "" and the length stays 0.
                            _result2 = Base64.encodeToString(decryptedByPrivateKey.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result2 === " + _result2);
                            }
                        }
                        _result2Len=_result2==null?0:_result2.length()+1;
                        if(debug){
                            Log.w(TAG, "_result2Len === " + _result2Len);
                        }
                        break;

                    case 3:
                        String encryptedByKey=CkoHelper.genBasicAESEncryptByKey(_plainStr1,_dataIv,_passKey);
                        if(debug){
                            Log.w(TAG, "encryptedByKey === " + encryptedByKey);
                        }
                        if(encryptedByKey==null){
                            _result3=null;
                        }else{
                            // Stores the encrypt-by-key output for getGenBasicAESEncryptByKeyData
                            // and its length getter.
                            _result3 = Base64.encodeToString(encryptedByKey.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result3 === " + _result3);
                            }
                        }
                        _result3Len=_result3==null?0:_result3.length()+1;
                        if(debug){
                            Log.w(TAG, "_result3Len === " + _result3Len);
                        }
                        break;
                    case 4:
                        String encrypted=CkoHelper.genBasicAESEncrypt(_plainStr2,_dataIv2,_passKey2);
                        if(debug){
                            Log.w(TAG, "encrypted === " + encrypted);
                        }
                        if(encrypted==null){
                            _result5=null;
                        }else{
                            // The AES encrypt output is wrapped once more in Base64 before being
                            // stored.
                            _result5 = Base64.encodeToString(encrypted.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result5 === " + _result5);
                            }
                        }
                        _result5Len=_result5==null?0:_result5.length()+1;
                        if(debug){
                            Log.w(TAG, "_result5Len === " + _result5Len);
                        }
                        break;
                    case 5:
                        String decrypted=CkoHelper.genBasicAESDecrypt(_encStr2,_dataIv3,_passKey3);
                        if(debug){
                            Log.w(TAG, "decrypted === " + decrypted);
                        }

                        if(decrypted==null){
                            _result6=null;
                        }else{
                            // The result for code 5 is read only through
                            // getGenBasicAESDecryptData. Its length is stored in _result6Len.
                            _result6 = Base64.encodeToString(decrypted.getBytes(), Base64.DEFAULT);
                            if (debug) {
                                Log.w(TAG, "_result6 === " + _result6);
                            }
                        }
                        _result6Len=_result6==null?0:_result6.length()+1;
                        if(debug){
                            Log.w(TAG, "_result6Len === " + _result6Len);
                        }
                        break;

                }
            }

        }
    };

    /**
     * Removes pending messages with codes 0 to 3 only. Queued codes 4 and 5 still run afterwards.
     */
    public void exitTread(){
        if(handler!=null){
            for(int i=0;i<4;i++){
                if(handler.hasMessages(i)){
                    handler.removeMessages(i);
                }
            }

        }
    }
}
