/*
 * Handles the "test" action by logging the JSON arguments and replying success with "Test";
 * execute returns true for every action, so none is reported as unknown.
 */
package org.apache.cordova.test;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class Test extends CordovaPlugin {

	@Override
	public boolean execute( String action, JSONArray args, CallbackContext callbackContext ) {
		if ( "test".equals( action ) ) {
			Log.d( "Test", "传过来的参数是：" + args.toString() );
			callbackContext.success( "Test" );
		}
		return true;
	}
}
