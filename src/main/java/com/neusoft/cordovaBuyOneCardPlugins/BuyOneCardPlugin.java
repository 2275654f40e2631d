/*
 * Routes Cordova actions to payment screens. The Alipay and WeChat branches store the caller's
 * CallbackContext in a static field of the target activity, copy positional JSON arguments into an
 * Intent bundle and start that activity. The third branch opens an in-app web view with a URL and
 * a text. Any other action reports an error to the caller and returns false.
 */
package com.neusoft.cordovaBuyOneCardPlugins;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.socialSecurityOfXinyu.wxapi.AliPayEntryActivity;
import com.neusoft.socialSecurityOfXinyu.wxapi.WXPayEntryNewActivity;
import com.neusoft.xinyuwebview.XYWebviewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购买一卡通
 */
public class BuyOneCardPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if(action.equals("buyOneCardOnline")) {// 在线购买一卡通（支付宝支付）
			// Set before the activity starts so that the payment activity can report its result to
			// the JavaScript caller; a later call overwrites this static reference.
			AliPayEntryActivity.callbackContext = callbackContext;
			// JSONArray.getString throws JSONException when the index is missing, and that
			// exception propagates out of execute.
			String orderInfo = args.getString(0);
			String callBackUrl = args.getString(1);
			// 启动支付宝支付
			Intent aliPayEntryIntent = new Intent(cordova.getActivity().getBaseContext(), AliPayEntryActivity.class);
			Bundle bundle = new Bundle();// 这个类是传递数据的泛能类
			bundle.putString("orderInfo", orderInfo);//支付宝订单签名数据
			bundle.putString("callBackUrl", callBackUrl);//支付完成失败的回调地址
			aliPayEntryIntent.putExtras(bundle);
			cordova.getActivity().startActivity(aliPayEntryIntent);
			return true;
		} else if(action.equals("buyOneCardOnlineByWX")) {// 在线购买一卡通（微信支付）
			WXPayEntryNewActivity.callbackContext = callbackContext;
			
			// Eight positional arguments, indexes 0 to 7, whose order must match the JavaScript
			// caller; each is stored under its own bundle key below.
			String prepayId = args.getString(0);
			String timestamp = args.getString(1);
			String appid = args.getString(2);
			String partnerid = args.getString(3);
			String nonceStr = args.getString(4);
			String packageValue = args.getString(5);
			String sign = args.getString(6);
			String mweburl = args.getString(7);
			Log.e("BuyOneCardPlugin","7 = "+args.getString(7)+"6"+ args.getString(6));
			
			// 启动微信支付界面
			Intent aliPayEntryIntent = new Intent(cordova.getActivity().getBaseContext(), WXPayEntryNewActivity.class);
			Bundle bundle = new Bundle();// 这个类是传递数据的泛能类
			bundle.putString("mweburl", mweburl);
			bundle.putString("appid", appid);
			bundle.putString("partnerid", partnerid);
			bundle.putString("prepayid", prepayId);
			bundle.putString("nonceStr", nonceStr);
			bundle.putString("timestamp", timestamp);
			bundle.putString("package", packageValue);
			bundle.putString("sign", sign);
			aliPayEntryIntent.putExtras(bundle);
			Log.d("tracer","=======tracer======BuyOneCardPlugin startActivity WXPayEntryActivity");
			cordova.getActivity().startActivity(aliPayEntryIntent);
			return true;
		} else if (action.equals("CommSiPay")) {
			String targetUrl = args.getString(0);
			String resText = args.getString(1);

			XYWebviewActivity.startActivity(cordova.getActivity(), targetUrl, resText);
			return true;
		}
		
		// Reached only for unrecognised action names; returning false tells Cordova that the
		// action is not handled.
		callbackContext.error("调用支付宝/微信支付失败"); 
		return false;
	}
	
}
