package com.neusoft.commpay.sdklib.pay.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付: sends the server-signed PayReq to the WeChat app. WeChat answers the app's
 * wxapi.WXPayEntryActivity, which hands the result code on to {@link #onResp(int)}.
 */
public class WXPay {

    /**
     * onError codes: 1 WeChat not installed (or too old), 2 bad parameters, 3 the payment failed.
     */
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    private WXPay(Context context, String wxAppId) {
        mWXApi = WXAPIFactory.createWXAPI(context, null, false);
        mWXApi.registerApp(wxAppId);
    }

    /**
     * Each call registers the given app id, since each order names its own.
     */
    public static void init(Context context, String wxAppId) {
        mWXPay = new WXPay(context, wxAppId);
    }

    /**
     * @return null until init has run
     */
    public static WXPay getInstance() {
        return mWXPay;
    }

    /**
     * @param payParam the signed request as JSON: appid, partnerid, prepayid, noncestr, timestamp,
     *                 package, sign (a missing one is a bad parameter)
     */
    public void doPay(String payParam, WXPayResultCallBack callback) {
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled() || !mWXApi.isWXAppSupportAPI()) {
            onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject param = new JSONObject(payParam);
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.packageValue = param.getString("package");
            req.sign = param.getString("sign");
        } catch (Exception e) {
            onError(ERROR_PAY_PARAM);
            return;
        }
        if (!mWXApi.sendReq(req)) {
            onError(ERROR_PAY);
        }
    }

    /**
     * 支付结果: 0 成功, -2 取消, others 失败. Only the first result of a doPay is handed on.
     */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        if (errCode == 0) {
            mCallback.onSuccess();
        } else if (errCode == -2) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }
        mCallback = null;
    }

    private void onError(int code) {
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        callback.onError(code);
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
