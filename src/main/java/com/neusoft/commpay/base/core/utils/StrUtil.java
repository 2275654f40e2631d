package com.neusoft.commpay.base.core.utils;

/**
 * 字符串工具
 */
public class StrUtil {
    private StrUtil(){}

    /**
     * null or "" is empty; blanks are text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
