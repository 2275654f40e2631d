/*
 * Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (billing; not served by any registry).
 * The pay is done by the UnionPay app (package com.unionpay): while it is not installed, startPay
 * answers PLUGIN_NOT_INSTALLED (-1) and nothing is paid. When it is installed, startPay starts it for
 * a result (extras "tn" and "mode"); its answer comes back to the caller's onActivityResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UPPayAssistEx {

    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NOT_INSTALLED = -1;

    private static final String UNIONPAY_PACKAGE = "com.unionpay";
    private static final int REQUEST_PAY = 10;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(UNIONPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return PLUGIN_NOT_INSTALLED;
        }
        Intent intent = pm.getLaunchIntentForPackage(UNIONPAY_PACKAGE);
        if (intent == null) {
            intent = new Intent().setPackage(UNIONPAY_PACKAGE);
        }
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_PAY);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            return PLUGIN_NOT_INSTALLED;
        }
        return PLUGIN_VALID;
    }

    /**
     * Opens the app store's page of the UnionPay app.
     */
    public static void installUPPayPlugin(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UNIONPAY_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }
}
