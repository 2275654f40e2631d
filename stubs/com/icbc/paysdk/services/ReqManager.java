/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.services.ReqManager (billing; not served by any
 * registry). It keeps the pay requests; handleReq hands them to the ICBC app (package com.icbc). That
 * app is absent here, so nothing is paid and no result comes back (UNPAID). Results arrive only by an
 * intent to the caller's result activity (see AliPayAPI).
 */
package com.icbc.paysdk.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ShopInfo;
import com.icbc.paysdk.model.ThirdPayReq;

public class ReqManager {

    private static final String ICBC_PACKAGE = "com.icbc";
    private static ReqManager instance;

    private PayReq icbcPayReq;
    private ThirdPayReq thirdPayReq;

    public static synchronized ReqManager getInstance() {
        if (instance == null) {
            instance = new ReqManager();
        }
        return instance;
    }

    public void setICBCPayReq(PayReq req) {
        icbcPayReq = req;
    }

    public void setThirdPayReq(ThirdPayReq req) {
        thirdPayReq = req;
    }

    public void handleReq(Activity activity, ShopInfo shopInfo) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ICBC_PACKAGE);
        if (intent == null) {
            Log.w("ReqManager", "the ICBC app is not installed: nothing to pay with");
            return;
        }
        putReq(intent, "icbc_", icbcPayReq);
        putReq(intent, "third_", thirdPayReq);
        intent.putExtra("shopName", shopInfo.getShopName());
        intent.putExtra("totalAmount", shopInfo.getTotalAmount());
        intent.putExtra("shopCode", shopInfo.getShopCode());
        intent.putExtra("wxAppid", shopInfo.getWXAppid());
        intent.putExtra("payListIp", Constants.PAY_LIST_IP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ReqManager", "the ICBC app cannot be started", e);
        }
    }

    private static void putReq(Intent intent, String prefix, PayReq req) {
        if (req == null) {
            return;
        }
        intent.putExtra(prefix + "interfaceName", req.getInterfaceName());
        intent.putExtra(prefix + "interfaceVersion", req.getInterfaceVersion());
        intent.putExtra(prefix + "tranData", req.getTranData());
        intent.putExtra(prefix + "merCert", req.getMerCert());
        intent.putExtra(prefix + "merSignMsg", req.getMerSignMsg());
    }
}
