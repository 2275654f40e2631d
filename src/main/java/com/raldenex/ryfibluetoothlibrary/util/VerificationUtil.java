/*
 * Checks the app's merchant credentials against a remote service and uploads body measurements,
 * both as signed JSON posted through MarsRequest. The constructor reads the business number and
 * key from the manifest meta-data. Unless a pass flag is already stored in the ryfit_lib
 * preferences, it then sends a verification request, and a successful reply sets that flag.
 * submitTestData signs its uploads with the same number and key. Each signature is the MD5 hex,
 * from encryption, of the platform code, merchant number, business code, request time and key
 * joined in that order.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtil {
	/**
	 * Base address; both endpoint paths below are appended to it.
	 */
	private final String URL = "http://service.example/api";
	private final String VERIFICATION_URL =URL+"/checkMerchant.htm";
	private final String SUBMIT_DATA_URL=URL+"/bodyScale/submit_data.htm";
	
	private Context mContext;
	private RequestQueue mQueue;
	private String TAG = VerificationUtil.class.getSimpleName();
	/**
	 * key and number start empty and are filled by VerificationKeyNumber; both request builders
	 * embed them in the body and the signature.
	 */
	private String key ="";
	private String number ="";
	public VerificationUtil(Context context){
		mContext =context;
		// The queue must exist before VerificationKeyNumber runs, because that call may enqueue
		// the verification request at once.
		mQueue = Volley.newRequestQueue(mContext);
		VerificationKeyNumber();
	}
	
	 public void VerificationKeyNumber(){
		 try {
			 ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			 number = appInfo.metaData.getString("ryfit_business_number");
			 // Appending through StringBuilder turns a missing ryfit_key into the text "null"
			 // instead of a null reference.
			 key =new StringBuilder().append(appInfo.metaData.getString("ryfit_key")).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "not ryfit_key or ryfit_business_number");
		}
		 
		 // Keeps only the text after the first dash, so "AB-123" becomes "123". Without a dash,
		 // indexOf returns -1, and the whole string is kept.
		 number = number.substring(number.indexOf("-")+1);
		 
		 // Once verification has passed, later constructions skip the network call entirely.
		 if(getPassVerification()){
			 return ;
		 }
		 
		 requstVerificationKeyNumber();
		 
	 }
	 
	 private void requstVerificationKeyNumber(){
		 if (!isNetworkAvailable(mContext)) {
				Log.e(TAG, "not network!");
				return;
			}
			
			Map<String, String> map = new HashMap<String, String>();
			String requestTime = getRequestTime(null,null);
			
			// The signature input is "3", number, business code "900000", requestTime and key,
			// concatenated with no separators. The same values appear as fields of the JSON body
			// below.
			StringBuilder res = new StringBuilder();
			res.append("3");
			res.append(number);
			res.append("900000");
			res.append(requestTime);
			res.append(key);
			
			StringBuilder parameter = new StringBuilder();
			parameter.append("{\"platform\":");
			parameter.append("\"3\",");
			parameter.append("\"merchantCode\":\"");
			parameter.append(number);
			parameter.append("\",");
			parameter.append("\"businessCode\":\"");
			parameter.append("900000");
			parameter.append("\",");
			parameter.append("\"requestTime\":\"");
			parameter.append(requestTime);
			parameter.append("\"");
			parameter.append(",\"content\":[{\"serKey\":\"");
			parameter.append(key);
			parameter.append("\"} ],");
			parameter.append("\"sign\":\"");
			parameter.append(encryption(res.toString()));
			parameter.append("\"}");
		
			map.put("parameter", parameter.toString());
			
			MarsRequest request = new MarsRequest(VERIFICATION_URL, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String res) {
					try {
						JSONObject resObject = new JSONObject(res);
						final String code = resObject.getString("code");
						final String msg = resObject.getString("msg");
						// Only code "000000" together with isOK "1" stores the pass flag. Any
						// other reply logs msg and leaves the flag unset, so the next construction
						// asks again.
						if (code!=null&&code.trim().equals("000000")) {
							 final String isOK = resObject.getString("isOK");
							 if (isOK!=null&&isOK.trim().equals("1")) {
								Log.i(TAG, "verification success!");
								
								savePassVerification();
								return;
							}else {
								if (msg!=null) {
									Log.e(TAG, msg);
								}
							}
						}else {
							if (msg!=null) {
								Log.e(TAG, msg);
							}
						}
						
						
					} catch (JSONException e) {
						// getString throws when code, msg or isOK is absent, so a reply missing
						// one of these fields ends up here without setting the flag.
						Log.e(TAG, "verification data error!");
						return;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError res) {
					// A network failure does not set the flag either, so verification is attempted
					// again on the next construction.
					Log.e(TAG, "network error!");
				}
			});
			mQueue.add(request);
			mQueue.start();
	 }
	
	
	
	

	/**
	 * Sends every record in one request; height and openId are repeated inside each record's
	 * object.
	 */
	public void submitTestData(List<TestDataInfo> testDataInfos,String height,String openId) {
		if (!isNetworkAvailable(mContext)) {
			Log.e(TAG, "not network!");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		String requestTime = getRequestTime(null,null);
		
		StringBuilder    mBuilder =new StringBuilder();
		for(TestDataInfo testDataInfo : testDataInfos){
			mBuilder.append("{\"weight\":\"");
			mBuilder.append(testDataInfo.getWeight());
			mBuilder.append("\",");
			mBuilder.append("\"height\":\"");
			mBuilder.append(height);
			mBuilder.append("\",");
			mBuilder.append("\"fat\":\"");
			mBuilder.append(testDataInfo.getBf());
			mBuilder.append("\",");
			mBuilder.append("\"skinFat\":\"");
			mBuilder.append(testDataInfo.getSfat());
			mBuilder.append("\",");
			mBuilder.append("\"offalFat\":\"");
			mBuilder.append(testDataInfo.getInfat());
			mBuilder.append("\",");
			mBuilder.append("\"muscle\":\"");
			mBuilder.append(testDataInfo.getMuscle());
			mBuilder.append("\",");
			mBuilder.append("\"metabolism\":\"");
			mBuilder.append(testDataInfo.getBmr());
			mBuilder.append("\",");
			mBuilder.append("\"water\":\"");
			mBuilder.append(testDataInfo.getWatrer());
			mBuilder.append("\",");
			mBuilder.append("\"bone\":\"");
			mBuilder.append(testDataInfo.getBone());
			mBuilder.append("\",");
			mBuilder.append("\"bodyAge\":\"");
			mBuilder.append(testDataInfo.getBodyage());
			mBuilder.append("\",");
			mBuilder.append("\"checkTime\":\"");
			// Strips spaces, dashes and colons from the time text so that only the remaining
			// characters, normally digits, are sent.
			mBuilder.append(testDataInfo.getTime().replace(" ", "").replace("-", "").replace(":", ""));
			mBuilder.append("\",");
			mBuilder.append("\"openId\":\"");
			mBuilder.append(openId);
			mBuilder.append("\"},");
		}
		
		String mData =mBuilder.toString();
		
		// drop the trailing comma
		if(mData.length()>2){
			mData =mData.substring(0,mData.length() - 1);
		}
		
		StringBuilder res = new StringBuilder();
		res.append("3");
		res.append(number);
		// Same signature layout as verification, but with business code "110001", which must match
		// the businessCode field below.
		res.append("110001");
		res.append(requestTime);
		res.append(key);
		
		StringBuilder parameter = new StringBuilder();
		parameter.append("{\"platform\":");
		parameter.append("\"3\",");
		parameter.append("\"merchantCode\":\"");
		parameter.append(number);
		parameter.append("\",");
		parameter.append("\"businessCode\":\"");
		parameter.append("110001");
		parameter.append("\",");
		parameter.append("\"requestTime\":\"");
		parameter.append(requestTime);
		parameter.append("\"");
		parameter.append(",\"content\": [");
		parameter.append(mData);
		parameter.append("],");
		parameter.append("\"sign\":\"");
		parameter.append(encryption(res.toString()));
		parameter.append("\"}");
	
		map.put("parameter", parameter.toString());
		
		MarsRequest request = new MarsRequest(SUBMIT_DATA_URL, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String res) {
				// Logs success for any response body; the reply content is not inspected.
				Log.i(TAG, "submit success!");
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError res) {
				Log.e(TAG, "network error!");
			}
		});
		mQueue.add(request);
		mQueue.start();

	}
	
	
	private void savePassVerification(){
		SharedPreferences sp = mContext.getSharedPreferences("ryfit_lib", mContext.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this callback returns.
		sp.edit().putBoolean("pass_verification", true).commit();
	}
	
	private boolean getPassVerification(){
		SharedPreferences sp = mContext.getSharedPreferences("ryfit_lib", mContext.MODE_PRIVATE);
		return sp.getBoolean("pass_verification", false);
	}
	
	/**
	 * Lets code without an instance check the stored flag; it reads the same preferences file and
	 * key as the instance version.
	 */
	public static boolean getPassVerification(Context context){
		SharedPreferences sp = context.getSharedPreferences("ryfit_lib", context.MODE_PRIVATE);
		return sp.getBoolean("pass_verification", false);
	}
	
	
	/**
	 * Returns true if any network reported by ConnectivityManager is CONNECTED; both senders
	 * return early when this is false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
		NetworkInfo[] info = conn.getAllNetworkInfo();
		if (info != null) {
		for (int i = 0; i < info.length; i++) {
		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		return true;
			}
		}
		}
		}
		return false;
	}
	
	/**
	 * timeStamp 需要格式化的时间戳
	 * format  要格式化成的格式 yyyyMMddHHmmss  
	 * */
	public String getRequestTime(String timeStamp,String format){
		if(timeStamp==null){
			timeStamp=String.valueOf(System.currentTimeMillis());	
		}
		if(format==null||format.equals("")){
			format="yyyyMMddHHmmss";
		}
		
		// A 10-character value is taken as seconds and padded with "000" to make milliseconds.
		// Other lengths are read as milliseconds, and non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		if(timeStamp.length()==10){
			timeStamp=new StringBuilder().append(timeStamp).append("000").toString();
		}
		
		// SimpleDateFormat formats in the device's default time zone and locale.
		SimpleDateFormat timeFormat= new SimpleDateFormat(format);
		long timestamp=Long.valueOf(timeStamp);
		Date backTtime=new Date(timestamp);
		return  timeFormat.format(backTtime);
	}

	
	public static String  encryption(String plainText) {
		String result = new String();
  		try {
  			MessageDigest md = MessageDigest.getInstance("MD5");
   			// getBytes() encodes the text with the platform default charset.
   			md.update(plainText.getBytes());
  			byte b[] = md.digest();
 
  			int i;
  			StringBuffer buf = new StringBuffer("");
   			for (int offset = 0; offset < b.length; offset++) {
   				// Java bytes are signed, so -1 is shifted to 255 before formatting and gives "ff".
   				i = b[offset];
   				if (i < 0)
   					i += 256;
   				// Pads values below 16 with a zero, so byte 10 gives "0a". Every byte yields
   				// exactly two hex digits, 32 characters in total.
   				if (i < 16)
   					buf.append("0");
   				buf.append(Integer.toHexString(i));
   			}
  			return buf.toString();
 
   		} catch (NoSuchAlgorithmException e) {
  			e.printStackTrace();
  		}
  		// Reached only if MD5 is unavailable, in which case the signature is an empty string.
  		return result;
   	
 
   	}
	


}
