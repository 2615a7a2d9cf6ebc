/*
 * Provides an emptiness test that counts only null and zero length as empty, and a parse to Float
 * that returns null for blank or unparsable text.
 */
package com.pelvaro.pda.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空（null或""）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 字符串转Float，空串或格式不对时返回null（表示未填写）
     */
    public static Float toFloat(String str) {
        // " 3.5 " parses to 3.5 after trimming. "  " and "abc" both give null, so callers cannot
        // tell blank input from malformed input.
        if (isEmpty(str) || isEmpty(str.trim())) {
            return null;
        }
        try {
            return Float.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 字符串转Float，同toFloat
     */
    public static Float getString2Float(String str) {
        return toFloat(str);
    }
}
