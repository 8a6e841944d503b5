/*
 * Static helpers that read "1"/"0" string flags and parse integers with a fallback value.
 */
package com.solrovel.utils;

/**
 * 转换相关工具类
 */
public class ConvertUtils {
    /** TRUE */
    public static final int IS_TRUE = 1;
    /** FALSE */
    public static final int IS_FALSE = 0;

    /**
     * 判断是否为TRUE
     * @param flag
     * @return boolean
     */
    public static boolean isTrue(String flag) {
        // Compares with the text "1", so null, "true" or " 1" all give false.
        return String.valueOf(IS_TRUE).equals(flag);
    }

    /**
     * 判断是FLASE
     * @param flag
     * @return boolean
     */
    public static boolean isFalse(String flag) {    	
        return String.valueOf(IS_FALSE).equals(flag);
    }

    /** 字符串转数字 */
    public static int stringToInt(String src, int defaultValues) {
        try {
            // parseInt throws NumberFormatException for null, empty or out-of-int-range text such
            // as "abc" or "3000000000", and each of these returns defaultValues.
            return Integer.parseInt(src);
        } catch (NumberFormatException e) {
            return defaultValues;
        }
    }

}
