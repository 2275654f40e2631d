/*
 * Cordova plugin that shows its first argument as a short Android toast, whatever the action name,
 * and always reports the call as handled.
 */
package com.neusoft.plugins.weChat;

import android.content.Context;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToastView extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        Context ctx = cordova.getActivity().getBaseContext();
        // getString(0) throws JSONException when args is empty.
        Toast.makeText(ctx, args.getString(0), Toast.LENGTH_SHORT).show();

        return true;
    }

}
