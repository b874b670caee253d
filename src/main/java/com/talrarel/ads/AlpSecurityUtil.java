/*
 * Wraps SecurityUtil for the ad library. encrypt passes the text straight to SecurityUtil.encrypt,
 * while decrypt builds a 24-byte DESede key, undoes websafe Base64, decrypts and reads the bytes
 * as UTF-8.
 */
package com.talrarel.ads;

import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.WebsafeBase64;

/**
 * Encryption of the ad requests and configurations, through the app's SecurityUtil: a request
 * goes out under the app's key; a configuration comes back under a key made of the MD5 of the
 * device id and the 8 bytes of the answer's key.
 */
public final class AlpSecurityUtil {
    /** Encrypts the parameters of the request cmd (which goes beside them in the clear). */
    public static String encrypt(String plain, String cmd) throws Exception {
        return SecurityUtil.encrypt(plain);
    }

    public static String decrypt(String cipherText, long key, String deviceId) throws Exception {
        // Bytes 0 to 15 come from the MD5 digest and bytes 16 to 23 from the long key; arraycopy
        // throws if either source is shorter than what it copies.
        byte[] desKey = new byte[24];
        System.arraycopy(SecurityUtil.md5(deviceId), 0, desKey, 0, 16);
        System.arraycopy(SecurityUtil.getBytes(key), 0, desKey, 16, 8);
        return new String(SecurityUtil.desedeDecrypt(desKey, WebsafeBase64.decode(cipherText)), "UTF-8");
    }
}
