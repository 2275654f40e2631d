/*
 * Cordova plugin that hands every call to WXEntryActivity by storing the action, arguments and
 * callback in that activity's static fields, then starting it with an isSendToWX flag.
 */
package com.neusoft.plugins.weChat.weixin;

import android.content.Context;
import android.content.Intent;

import com.neusoft.socialSecurityOfXinyu.wxapi.WXEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WeixinPlugin extends CordovaPlugin {

    /**
     * Passes the call to WXEntryActivity, which sends it to WeChat.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // These are set before startActivity so the values are in place when the activity starts;
        // a later call overwrites them.
        WXEntryActivity.action = action;
        WXEntryActivity.callbackContext = callbackContext;
        WXEntryActivity.args = args;

        Context ctx = cordova.getActivity().getBaseContext();

        Intent intent = new Intent(ctx, WXEntryActivity.class);
        intent.putExtra("isSendToWX", true);
        cordova.getActivity().startActivity(intent);

        // No result is sent on callbackContext here.
        return true;
    }

}
