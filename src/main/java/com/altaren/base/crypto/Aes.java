/*
 * Encrypts strings with AES and carries the ciphertext as hex text. encrypt turns the string's
 * bytes into ciphertext and passes them to Hex.byte2hex, and decrypt reverses this through
 * Hex.hex2byte. Both public methods print and swallow every exception and then return null.
 */
package com.altaren.base.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Aes {

    private static final String AES = "AES";

    public static final String decrypt(String frompasswd, String aeskey) {
        String decryStr = null;
        try {
            byte[] srcBuff = Hex.hex2byte(frompasswd);
            decryStr = new String(decrypt(srcBuff, aeskey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryStr;
    }

    private static byte[] decrypt(byte[] rawCipher, String aeskey) throws Exception {
        Cipher kc = Cipher.getInstance(AES);
        // The key is the raw bytes of aeskey, so it must be 16, 24 or 32 bytes long; otherwise
        // init throws and the public caller returns null.
        Key k = new SecretKeySpec(aeskey.getBytes(), AES);
        kc.init(Cipher.DECRYPT_MODE, k);
        return kc.doFinal(rawCipher);
    }

    public static final String encrypt(String frompwd, String aeskey) {
        String encryStr = null;
        try {
            encryStr = Hex.byte2hex(encrypt(frompwd.getBytes(), aeskey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryStr;
    }

    private static byte[] encrypt(byte[] srcBuff, String aeskey) throws Exception {
        Cipher kc = Cipher.getInstance(AES);
        Key k = new SecretKeySpec(aeskey.getBytes(), AES);
        kc.init(Cipher.ENCRYPT_MODE, k);
        return kc.doFinal(srcBuff);
    }
}
