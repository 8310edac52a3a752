/*
 * Wraps DES encryption for byte arrays and for passwords kept as hex text. The byte methods build
 * a key from the given bytes with a DESKeySpec and SecretKeyFactory, then run a Cipher with the
 * provider's default mode and padding. The password methods add hex conversion through Hex and
 * turn every failure into null.
 */
package com.altaren.base.crypto;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressWarnings("unused")
public final class Des {

    private static final String DES = "DES";

    /**
     * Decrypt
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec reads only the first 8 bytes of key and throws InvalidKeyException if there
        // are fewer.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

    public static final String decryptPassword(String frompasswd, String deskey) {
        // An empty or null input returns null without touching the key; otherwise the input must
        // be an even-length hex string, as produced by encryptPassword.
        if (!TextUtils.isEmpty(frompasswd)) {
            String decryStr = null;
            try {
                byte[] srcBuff = Hex.hex2byte(frompasswd.getBytes());
                // The plaintext bytes are turned back into text with the platform default charset,
                // which matches the getBytes call in encryptPassword.
                decryStr = new String(decrypt(srcBuff, deskey.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decryStr;
        }
        return null;
    }

    /**
     * Encrypt
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchPaddingException,  BadPaddingException, IllegalBlockSizeException {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

    public static final String encryptPassword(String frompasswd, String deskey) {
        // Follows the same empty-input rule as decryptPassword; the output is lowercase hex, two
        // characters per byte of ciphertext.
        if (!TextUtils.isEmpty(frompasswd)) {
            String encryStr = null;
            try {
                encryStr = Hex.byte2hex(encrypt(frompasswd.getBytes(), deskey.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encryStr;
        }
        return null;
    }
}
