/*
 * Cordova plugin that turns strings from page script into digests: a SHA-256 hex string of the
 * argument, a SHA-256 hex string of the argument joined with a built-in secret, or a base-32 MD5
 * value. execute picks the branch by action name, ignoring case, and returns the text through the
 * callback; the SHA-256 branches share getMessageDigest and the two hex helpers.
 */
package com.neusoft.plugins;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SecurityPlugin extends CordovaPlugin {

    private static final String TAG = "SecurityPlugin";

    private static final String ACTION_GET_PASSWORD = "getPassword";
    private static final String ACTION_GET_CLIENTHASH = "getClientHash";
    public static final String  IV_STRING = "16-Bytes--String";
    private static final String ACTION_DECRYPT_DATA= "decryptData";

    private static final String ACTION_GET_BADMD5PASSWORD= "getMPwd";




    private static final String BUILT_IN_PASSWORD = "<BUILT_IN_PASSWORD>";
    private static final String AES_KEY = "<AES_KEY>";



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (ACTION_GET_PASSWORD.equalsIgnoreCase(action)) {
            // The string is encoded with the platform default charset, and the 32-byte SHA-256
            // digest becomes 64 uppercase hex characters.
            byte[] hash = getMessageDigest("SHA-256", args.getString(0).getBytes());
            callbackContext.success(binaryToHexString(hash));
            return true;
        } else if (ACTION_GET_CLIENTHASH.equalsIgnoreCase(action)) {
             // TextUtils.isEmpty treats null and "" alike, so an empty argument hashes the
             // built-in secret alone; otherwise the argument is placed in front of the secret.
             String hashKey = TextUtils.isEmpty(args.getString(0)) ? BUILT_IN_PASSWORD :
                    args.getString(0) +BUILT_IN_PASSWORD;
            byte[] data  = getMessageDigest("SHA-256",hashKey.getBytes());
             callbackContext.success(binaryToHexString(data));
            return true;
        }else if (ACTION_DECRYPT_DATA.equalsIgnoreCase(action)){
             String data = args.getString(0);
             return true;
        }else if(ACTION_GET_BADMD5PASSWORD.equalsIgnoreCase(action)){
            String mid=args.getString(0);
            String result="";
            if(!TextUtils.isEmpty(args.getString(0))){
                try {
                    MessageDigest md5=MessageDigest.getInstance("MD5");
                    md5.update(mid.getBytes());
                    // The digest bytes are read as a signed two's-complement number and written in
                    // base 32, so the text has no fixed length and leading zero digits are
                    // dropped.
                    result=new BigInteger(md5.digest()).toString(32);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

            }
            else{
                result="";
            }
            callbackContext.success(result);
            return true;
        }
        // Returning false tells Cordova that the action name is not handled.
        return false;
    }

    /**
     * Computes the digest of data with the given algorithm.
     * @return the digest, or null if the algorithm is unavailable
     */
    private static byte[] getMessageDigest(String algorithm, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            byte[] bData = md.digest(data);
            return bData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }



    private static String binaryToHexString(byte[] b) {
        String rHex = "";
        for (byte element : b) {
            rHex = rHex + "" + byte2HexString(element);
        }
        return rHex;
    }

    private static String byte2HexString(byte b) {
        String c= "0123456789ABCDEF";
        // Masking with 240 before the shift keeps a negative byte's sign bits out of the index;
        // e.g. byte 0xA7 (-89): (b & 240) >> 4 = 10 gives 'A', b & 15 = 7 gives '7', so the result
        // is "A7".
        return String.valueOf(c.charAt((b & 240) >> 4)) + String.valueOf(c.charAt(b & 15));

    }
}
