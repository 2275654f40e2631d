/*
 * Holds one shared ICBC payment instance. init creates it, then doAllPay builds the ICBC request,
 * the third-party request and the shop info from one parameter map and hands them to ReqManager.
 * One of the three on...Resp methods later reports the result. The callback from doAllPay is kept
 * in mCallback and cleared after the first result, so each payment reports at most once until the
 * next doAllPay.
 */
package com.neusoft.commpay.sdklib.pay.icbc;

import android.app.Activity;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ShopInfo;
import com.icbc.paysdk.model.ThirdPayReq;
import com.icbc.paysdk.services.ReqManager;

import java.util.Map;

public class ICBCPay {

	private static String TAG = "ICBCPay";
	private static ICBCPay mIcbcPay;
	private Activity mContext;
	public static final String ERROR_PAY = "支付失败";
	private Map<String, String> mPayParams;
	private ICBCPayResultCallBack mCallback;

	public ICBCPay(Activity context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance; each call points it at the calling activity.
	 * getInstance returns null until init has run.
	 */
	public static void init(Activity context) {
		if (mIcbcPay == null) {
			mIcbcPay = new ICBCPay(context);
		}
		mIcbcPay.mContext = context;
	}

	public static ICBCPay getInstance() {
		return mIcbcPay;
	}

	/**
	 * 工行支付
	 */
	public void doAllPay(Map<String, String> payParams, ICBCPayResultCallBack callback) {

		// Keys ending in 1 feed the ICBC request and keys ending in 2 feed the third-party
		// request, while interfaceName and interfaceVersion go to both. A missing key yields null.
		mPayParams = payParams;
		mCallback = callback;

		// 工行
		PayReq iCbcPayReq = new PayReq();
		iCbcPayReq.setInterfaceName(mPayParams.get("interfaceName"));
		iCbcPayReq.setInterfaceVersion(mPayParams.get("interfaceVersion"));
		iCbcPayReq.setTranData(mPayParams.get("tranData1"));
		iCbcPayReq.setMerCert(mPayParams.get("merCert1"));
		iCbcPayReq.setMerSignMsg(mPayParams.get("merSignMsg1"));
		ReqManager.getInstance().setICBCPayReq(iCbcPayReq);

		// 第三方支付
		ThirdPayReq thirdPayReq = new ThirdPayReq();
		thirdPayReq.setInterfaceName(mPayParams.get("interfaceName"));
		thirdPayReq.setInterfaceVersion(mPayParams.get("interfaceVersion"));
		thirdPayReq.setTranData(mPayParams.get("tranData2"));
		thirdPayReq.setMerCert(mPayParams.get("merCert2"));
		thirdPayReq.setMerSignMsg(mPayParams.get("merSignMsg2"));
		ReqManager.getInstance().setThirdPayReq(thirdPayReq);


		// 商户信息
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setShopName(mPayParams.get("shopname"));
		shopInfo.setTotalAmount(mPayParams.get("totalamount"));
		shopInfo.setShopCode(mPayParams.get("shopcode"));
		shopInfo.setWXAppid(mPayParams.get("wx_appid")); // 微信的appid
		// handleReq uses the activity most recently passed to init.
		ReqManager.getInstance().handleReq(mContext, shopInfo);
	}

	/**
	 * 微信回调
	 */
	public void onIcbcWxResp(int errCode) {
		if (mCallback == null) {
			return;
		}
		// For -1 this handler reports the fixed ERROR_PAY text, while the other two handlers pass
		// msg through.
		switch (errCode) {
			case 0:
				mCallback.onSuccess();
				break;
			case -1:
				mCallback.onError(ERROR_PAY);
				break;
			case -2:
				mCallback.onCancel();
				break;
			default:
				break;
		}
		// Any code other than 0, -1 or -2 clears the callback without notifying it.
		mCallback = null;
	}

	/**
	 * 工行E支付回调
	 */
	public void onIcbcEResp(int errCode, String msg) {
		if (mCallback == null) {
			return;
		}
		switch (errCode) {
			case 0:
				mCallback.onSuccess();
				break;
			case -1:
				mCallback.onError(msg);
				break;
			case -2:
				mCallback.onCancel();
				break;
		}
		mCallback = null;
	}

	/**
	 * 支付宝信用卡回调
	 */
	public void onIcbcAliResp(int errCode, String msg) {
		if (mCallback == null) {
			return;
		}
		// Example: ICBCAliPayEntryActivity passes -2 for the result 6001, and that reaches
		// onCancel.
		switch (errCode) {
			case 0:
				mCallback.onSuccess();
				break;
			case -1:
				mCallback.onError(msg);
				break;
			case -2:
				mCallback.onCancel();
				break;
		}
		mCallback = null;
	}


	public interface ICBCPayResultCallBack {
		void onSuccess();

		void onError(String msg);

		void onCancel();
	}

}
