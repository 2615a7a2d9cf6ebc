/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters, wrapping any failure in a RuntimeException.
 */
package com.pelvaro.pda.utils;

import java.security.MessageDigest;

/**
 * MD5加密工具类（登录密码 pdaPwd）
 */
public class MD5Util {

    /**
     * MD5加密
     *
     * @param str 明文
     * @return 32位小写十六进制MD5
     */
    public static String encryption(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte aB : b) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives
                // "ff" rather than the form of a negative int.
                int i = aB & 0xff;
                // Values below 16 print one hex digit, for example 10 gives "a", so a zero is
                // prepended to keep two characters per byte.
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
