/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
 * registry). The IWXAPI it makes:
 * - counts the WeChat app as installed, and as supporting the API, only while package com.tencent.mm
 *   is installed (PackageManager); getWXAppSupportAPI is that package's version code, else 0;
 * - sendReq hands the request to that app (an intent to package com.tencent.mm whose extras are
 *   BaseReq.toBundle plus "wx_app_id"); without the app it sends nothing and answers false;
 * - handleIntent turns an answer carried by an entry activity's intent (extras of BaseResp.toBundle:
 *   "wx_resp_type" 1 sign-in, 2 share, 5 pay) into the BaseResp for the handler's onResp, and answers
 *   false for an intent that carries none.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo weChat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return weChat() != null;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = weChat();
            return info != null ? info.versionCode : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
            if (intent == null) {
                intent = new Intent().setPackage(WECHAT_PACKAGE);
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putString("wx_app_id", appId);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_resp_type")) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra("wx_resp_type", 0)) {
                case 1:
                    resp = new SendAuth.Resp();
                    break;
                case 2:
                    resp = new SendMessageToWX.Resp();
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
