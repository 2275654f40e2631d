/*
 * Static Android helpers: dp/px conversion by display density, screen and bar sizes read from a
 * window, and lowercase hex MD5 digests of a string or a file. Both digests index the shared
 * hexDigits table and return null on any exception. The file digest streams 1 KB blocks and
 * encodes through toHexString.
 */
package com.neusoft.commpay.base.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 一些工具类函数集合
 */
public class Utility {
    private Utility(){}

    /**
     * 根据密度将dp转换为px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, int dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative results: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int)(dpValue*scale + 0.5);
    }

    /**
     * 根据密度将px转换为dp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, int pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3
        // dp.
        return (int)(pxValue/scale + 0.5);
    }

    /**
     * 获取手机高度
     * @param context
     * @return
     */
    public static int getScreenHeightPixels(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取手机宽度
     * @param context
     * @return
     */
    public static int getScreenWidthPixels(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect outRect = new Rect();
        // The visible frame starts below the status bar, so its top edge is taken as the bar's
        // height in pixels.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.top;
    }

    public static int getActionBarHeight(Activity activity){
        // getActionBar returns null when the activity has no action bar, and getHeight would then
        // throw.
        ActionBar actionBar = activity.getActionBar();
        return actionBar.getHeight();
    }

    private static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    public static String md5(String value){
        try {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // under different charsets.
            byte[] strTemp = value.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte tmp[] = mdTemp.digest(); // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符
            // 所以表示成 16 进制需要 32 个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = tmp[i]; // 取第 i 个字节
                // >>> binds tighter than &, and byte0 is sign-extended to int first, so the & 0xf
                // mask keeps only the high nibble: 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA,
                // masks to 10, giving 'a'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
                // >>>
                // 为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
            }
            String s = new String(str); // 换后的结果转换为字符串

            return s;
        } catch (Exception ex) {
            return null;
        }

    }

    public static String md5(File fileInput) {
        byte[] buffer = new byte[1024];
        try (InputStream fis = new FileInputStream(fileInput)) {
            int numRead = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // read returns -1 at end of file, which ends the loop; an empty file yields the digest
            // of zero bytes.
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            // A missing or unreadable file prints "error" and returns null; try-with-resources
            // closes the stream either way.
            System.out.println("error");
            return null;
        }
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 before the shift keeps the int non-negative, so the index stays
            // 0–15: 0xAB masks to 0xA0 and shifts to 10, giving 'a'.
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }
}
