package com.neusoft.plugins.jpush;

public class ExampleUtil {

    /** True for null, "" or blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
