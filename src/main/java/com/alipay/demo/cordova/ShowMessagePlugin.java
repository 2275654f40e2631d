/*
 * Cordova plugin entry: for action "callAndroidAliPay" it takes order info and a callback address
 * from the first two JS arguments and starts PayDemoActivity with them as intent extras.
 */
package com.alipay.demo.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.originalDemo.PayDemoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * APP调用支付宝的插件
 */
public class ShowMessagePlugin extends CordovaPlugin{

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Stored before the action is checked, so an unknown action still replaces the callback.
		PayDemoActivity.callbackContext = callbackContext;
		if (action.equals("callAndroidAliPay")) {
			String orderInfo = args.getString(0);
			String callBackUrl = args.getString(1);
			Intent it = new Intent(cordova.getActivity().getBaseContext(),PayDemoActivity.class);
			Bundle b = new Bundle();
			b.putString("orderInfo", orderInfo);
			b.putString("callBackUrl",callBackUrl);
			it.putExtras(b);
			cordova.getActivity().startActivity(it);
			return true;
		}
		// Any other action reports an error and returns false.
		callbackContext.error("调用支付宝失败");
		return false;
	}
}
