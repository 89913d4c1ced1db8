/*
 * Encrypts and decrypts strings with one shared AES cipher, and converts them to and from Base64.
 * The static block builds the cipher once when the class loads, and every AES method then reads
 * it; if building it throws, the trace is printed and the field stays null. The encoders turn a
 * string into UTF-8 bytes, encrypt them and Base64-encode the result, and the Url variants then
 * URL-encode that text. The decoders undo the same steps in reverse order. In the AES methods,
 * null input gives null, empty input gives "", and a caught failure gives null.
 */
package com.zallenor.asuswebstorage.utility;

import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.zallenor.utils.crypto.CryptoException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AESEncryptUtility {
    /**
     * Shared by all four AES methods; only the static block assigns it.
     */
    private static AESCipher cipher = null;

    static {
        try {
            String input = "PLACEHOLDER_KEY!";
            // The key bytes come from String.getBytes() with no charset argument, so the platform
            // default charset is used.
            cipher = AESCipher.getInstance(input.getBytes());
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only AESBase64UrlDecode undoes this output, because the Base64 characters '+', '/' and '='
     * come back as %2B, %2F and %3D.
     */
    public static String AESBase64UrlEncode(String v) {
        String result = null;
        if (v == null) {

            return null;
        } else {
            if (v.length() == 0) {

                return "";
            }
        }
        try {

            result = Base64.encodeToString(cipher.encrypt(v.getBytes("UTF-8")));
            // URL-encoding comes after Base64 so the ciphertext text can travel inside a URL query
            // string.
            result = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException | CryptoException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses AESBase64UrlEncode by URL-decoding, Base64-decoding, decrypting, then building a
     * UTF-8 string; a null from Base64.decode or decrypt leaves the result null.
     */
    public static String AESBase64UrlDecode(String v) {
        String result = null;
        if (v == null) {

            return null;
        } else {
            if (v.length() == 0) {

                return "";
            }
        }
        try {
            // URLDecoder turns '+' into a space, so raw Base64 containing '+' would be altered
            // here; input must be in the URL-encoded form.
            v = URLDecoder.decode(v, "utf-8");
            byte[] encodeBytes = Base64.decode(v);
            if (encodeBytes != null) {
                byte[] decodeBytes = cipher.decrypt(encodeBytes);
                if (decodeBytes != null) {
                    result = new String(decodeBytes, "utf-8");
                }
            }
        } catch (CryptoException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as AESBase64UrlEncode but without URL-encoding, so the output pairs with
     * AESBase64decode.
     */
    public static String AESBase64encode(String v) {
        String result = null;
        if (v == null) {

            return null;
        } else {
            if (v.length() == 0) {
                return "";
            }
        }
        try {
            result = Base64.encodeToString(cipher.encrypt(v.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException | CryptoException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String AESBase64decode(String v) {
        String result = null;
        if (v == null) {

            return null;
        } else {
            if (v.length() == 0) {

                return "";
            }
        }
        try {
            byte[] encodeBytes = Base64.decode(v);
            if (encodeBytes != null) {
                byte[] decodeBytes = cipher.decrypt(encodeBytes);
                if (decodeBytes != null) {
                    result = new String(decodeBytes, "utf-8");
                }
            }
        } catch (CryptoException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plain Base64 with no encryption; the byte conversion is left to the codec library.
     */
    public static String Base64encode(String str) {
        String sEncodeString = null;
        sEncodeString = com.zallenor.utils.codec.Base64.encodeToBase64String(str);
        return sEncodeString;
    }

    /**
     * Gives null when enCodeFormat is not a charset name the platform supports.
     */
    public static String Base64encode(String str, String enCodeFormat) {
        String sEncodeString = null;
        try {
            sEncodeString = com.zallenor.utils.codec.Base64.encodeToBase64String(str, enCodeFormat);
        } catch (UnsupportedEncodingException e) {
            sEncodeString = null;
        }
        return sEncodeString;
    }

    /**
     * Unlike the AES decoders, a caught error here gives "" rather than null.
     */
    public static String Base64decode(String str) {
        String sDecodeString = "";
        try {
            byte[] btMynberString = com.zallenor.utils.codec.Base64.decodeFast(str);
            sDecodeString = new String(btMynberString, "UTF8");
        }
        catch (ArrayIndexOutOfBoundsException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sDecodeString;
    }

    /**
     * A null deCodeFormat falls back to the platform default charset; caught errors give "".
     */
    public static String Base64decode(String str, String deCodeFormat) {
        String result = "";
        try{
            byte[] btMynberString = Base64.decodeFast(str);
            if (deCodeFormat == null)
            {

                result = new String(btMynberString);
            }
            else
            {

                result = new String(btMynberString, deCodeFormat);
            }
            // Every ASCII apostrophe becomes a right single quotation mark, e.g. "it's" becomes
            // "it’s".
            result = result.replace("'","’");
        }
        catch (ArrayIndexOutOfBoundsException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
