/*
 * Converts between byte arrays and lowercase hex text and computes MD5 digests as hex; the crypto
 * classes use it to carry ciphertext as strings.
 */
package com.altaren.base.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hex {

    public static String byte2hex(byte[] b) { // 二进制转字符串
        return byte2hex(b, "");
    }

    public static String byte2hex(byte[] b, String prefix) { // 二进制转字符串
        // Each byte becomes the prefix plus two hex digits: with prefix "%" the bytes {10, -1}
        // give "%0a%ff". Masking with 0xFF turns -1 into 255, so it prints as "ff" rather than
        // "ffffffff". A null array yields an empty string.
        StringBuilder hex = new StringBuilder(b != null ? b.length << 1 : 0);
        for (int n = 0; b != null && n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                hex.append(prefix).append("0").append(stmp);
            } else {
                hex.append(prefix).append(stmp);
            }
        }
        return hex.toString();
    }

    public static String byte2webhex(byte[] b) { // 二进制转字符串
        return byte2hex(b, "%");
    }

    public static byte[] digestMD5(byte[] pwd) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        return md5.digest(pwd);
    }

    public static byte[] hex2byte(String s) { // 字符串转二进制
        byte[] bytes = s.getBytes();
        return hex2byte(bytes);
    }

    /**
     * Each pair of hex characters becomes one byte: "0aff" gives {10, -1}, since 255 is narrowed
     * to -1. An odd length throws IllegalArgumentException, and any non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hex2byte(byte[] b) throws IllegalArgumentException { // 字符转二进制
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * 获取MD5，16进制数
     */
    public static String md5(final String pwd) {
        // If no MD5 provider exists, the method returns an empty string instead of throwing;
        // otherwise the result is 32 hex characters.
        String password = "";
        try {
            password = byte2hex(digestMD5(pwd.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return password;
    }

    public static String md5(final byte[] pwd) {
        String password = "";
        try {
            password = byte2hex(digestMD5(pwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return password;
    }
}
