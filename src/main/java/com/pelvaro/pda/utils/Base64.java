package com.pelvaro.pda.utils;

/**
 * Base64编码（图片上传attachFileStr），不换行
 */
public class Base64 {

    private static final char[] TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        int i = 0;
        // 每3个字节转成4个字符
        while (i + 2 < data.length) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            sb.append(TABLE[(n >> 18) & 63]).append(TABLE[(n >> 12) & 63])
                    .append(TABLE[(n >> 6) & 63]).append(TABLE[n & 63]);
            i += 3;
        }
        // 剩余1或2个字节补"="
        int rest = data.length - i;
        if (rest == 1) {
            int n = (data[i] & 0xff) << 16;
            sb.append(TABLE[(n >> 18) & 63]).append(TABLE[(n >> 12) & 63]).append("==");
        } else if (rest == 2) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            sb.append(TABLE[(n >> 18) & 63]).append(TABLE[(n >> 12) & 63])
                    .append(TABLE[(n >> 6) & 63]).append('=');
        }
        return sb.toString();
    }
}
