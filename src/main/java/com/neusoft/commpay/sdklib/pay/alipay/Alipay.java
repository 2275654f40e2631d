package com.neusoft.commpay.sdklib.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付: pays the server-signed order string with the Alipay SDK off the main thread and hands
 * the result status on to the callback on the main thread.
 */
public class Alipay {

    /**
     * onError codes: 1 the result could not be read, 2 the payment failed, 3 network error.
     */
    public static final int ERROR_RESULT = 1;
    public static final int ERROR_PAY = 2;
    public static final int ERROR_NETWORK = 3;

    private final Activity mContext;
    private final String mParams;
    private final AlipayResultCallBack mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Alipay(Activity context, String params, AlipayResultCallBack callback) {
        mContext = context;
        mParams = params;
        mCallback = callback;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(mContext).payV2(mParams, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result == null ? null : result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    /**
     * 9000 成功, 8000/6004 处理中, 6001 取消, 6002 网络错误, 4000 and others 失败.
     */
    private void onResult(String resultStatus) {
        if (mCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(resultStatus)) {
            mCallback.onError(ERROR_RESULT);
            return;
        }
        switch (resultStatus) {
            case "9000":
                mCallback.onSuccess();
                break;
            case "8000":
            case "6004":
                mCallback.onDealing();
                break;
            case "6001":
                mCallback.onCancel();
                break;
            case "6002":
                mCallback.onError(ERROR_NETWORK);
                break;
            default:
                mCallback.onError(ERROR_PAY);
                break;
        }
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
