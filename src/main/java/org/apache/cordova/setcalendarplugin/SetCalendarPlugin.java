/*
 * Cordova plugin that passes an operation type, a date, a time and a title from JavaScript to
 * CalendarAlertActivity as intent extras, then turns that activity's result back into a callback
 * reply. execute validates the arguments, stores the callback and starts the activity for a result
 * under a fixed request code. onActivityResult matches that code and the result code, and answers
 * with the "msg" extra, the "titleInfo" extra or an error. execute must run before the result
 * arrives, because the reply goes to the callbackContext field it stores.
 */
package org.apache.cordova.setcalendarplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.cordovaPlugins.CalendarAlertActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能：自定义插件；从html入参传递到原生安卓activity；
 */
public class SetCalendarPlugin extends CordovaPlugin {
	/**
	 * The type argument is compared with these as strings, ignoring case.
	 */
	private static final String ADD_CALENDAR = "1";
	private static final String DELETE_CALENDAR = "2";
	private static final String READ_CALENDAR = "0";
	/**
	 * Identifies this plugin's request when the activity result comes back.
	 */
	private static final int REQUEST_CODE_CALENDARALERT = 0x37;
	/**
	 * Result codes that onActivityResult expects from the activity; any other code becomes an
	 * error.
	 */
	private static final int CALENDARALERT_RESULT_OK = 1;
	private static final int CALENDARALERT_RESULT_FAIL_NO_PERMISSION = -1;

	protected static final String LOG_TAG = "CalendarAlert";
	private CallbackContext callbackContext = null;// 初始化回调

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		// Any other action returns true without replying to the callback.
		if (action.equals("SetCalendarPlugin")) {// 当action参数为SetCalendarPlugin时
			String type = null;//操作类型
			String date = null;//日期
			String time = null;//时间
			String title = null;//标题
			try {
				// getString throws when fewer than four elements are passed, which leads to the
				// "args number error" reply.
				type = args.getString(0);
				date = args.getString(1);
				time = args.getString(2);
				title = args.getString(3);
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error("[from calendaralert plugin] call plugin fail:args number error");
				return false;
			}
			
			if(type.isEmpty()){//什么操作也没有
				callbackContext.error("[from calendaralert plugin] type cannot null！");
				return false;
			}else if((type.equalsIgnoreCase(ADD_CALENDAR)) || (type.equalsIgnoreCase(DELETE_CALENDAR))){//添加、删除日历
				if(date.isEmpty() || time.isEmpty() || title.isEmpty()){
					callbackContext.error("[from calendaralert plugin] args cannot null！");
					return false;
				}
			}
		
		
			// 调用calendaralert;
			Intent newActivityintent = new Intent(cordova.getActivity().getBaseContext(),
					CalendarAlertActivity.class);
			
			Bundle incomeInfo = new Bundle();
			// The activity receives the values under these exact keys, including "oprateType" as
			// spelled.
			incomeInfo.putString("oprateType", type);
			incomeInfo.putString("date", date);
			incomeInfo.putString("time", time);
			incomeInfo.putString("title", title);
			newActivityintent.putExtras(incomeInfo);
			
			// Passing this routes the result to this plugin's onActivityResult.
			cordova.startActivityForResult(this, newActivityintent, REQUEST_CODE_CALENDARALERT);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode --> " + requestCode);
		System.out.println("resultCode --> " + resultCode);
		System.out.println("data --> " + data);
		// 判断请求参数
		if (requestCode == REQUEST_CODE_CALENDARALERT && resultCode == CALENDARALERT_RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("msg");
				Log.d(LOG_TAG, result);
				// When msg equals this fixed string, the titleInfo extra is returned instead of
				// msg itself.
				if(result.equalsIgnoreCase("查询日历成功")){
					callbackContext.success(data.getStringExtra("titleInfo"));
				}else{
					callbackContext.success(result);
				}
				
			} else {
				callbackContext.success("success!");
			}
		} else if (requestCode == REQUEST_CODE_CALENDARALERT && resultCode == CALENDARALERT_RESULT_FAIL_NO_PERMISSION) {
			// With no data on a permission failure, no reply is sent to the callback.
			if (data != null) {
				String result_msg = data.getStringExtra("msg");
				Log.d(LOG_TAG, result_msg);
				callbackContext.error(result_msg);
			}
		} else {
			// Covers a cancelled activity and any unexpected request or result code, with an empty
			// error message.
			callbackContext.error("");
		}

		// 执行其他带有改参数请求的请求
		super.onActivityResult(requestCode, resultCode, data);
	}

}
