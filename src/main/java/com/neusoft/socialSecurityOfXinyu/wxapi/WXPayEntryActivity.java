/*
 * Launches a WeChat Pay request built from intent extras and reports the payment outcome to a
 * static Cordova CallbackContext. onCreate creates and registers the WeChat API with the app id
 * from resources. It then copies the order fields from the intent through the private
 * getIntent(Intent) overload and sends a PayReq built from them with sendPayReq. WeChat delivers
 * the outcome through handleIntent, in onCreate or onNewIntent, to onResp. onResp maps the error
 * code onto success or error on the callback, forwards the code to the WXPay singleton and closes
 * the activity.
 */
package com.neusoft.socialSecurityOfXinyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.socialSecurityOfXinyu.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.cordova.CallbackContext;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private final String TAG = "WXPayEntryActivity";

	/**
	 * PAY_SUCCESS, PAY_ERROR and PAY_USER_CANCEL are the errCode values that onResp compares
	 * against; PAY_ERROR_NOT_INSTALL and PAY_ERROR_NOT_SUPPORT are reported only from the checks
	 * in onCreate.
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_ERROR = -1;
	public static final int PAY_ERROR_NOT_INSTALL = 1;
	public static final int PAY_ERROR_NOT_SUPPORT = 2;
	public static final int PAY_USER_CANCEL = -2;
	
	
	/**
	 * Intent extra keys read by getIntent(Intent); the launching code must put the order fields
	 * under exactly these names.
	 */
	public static final String FIELD_APPID = "appid"; 
	public static final String FIELD_PARTNERID = "partnerid"; 
	public static final String FIELD_PREPAYID = "prepayid"; 
	public static final String FIELD_NONCESTR = "nonceStr"; 
	public static final String FIELD_TIMESTAMP = "timestamp";
	public static final String FIELD_PACKAGE = "package"; 
	public static final String FIELD_SIGN = "sign"; 
	
	private IWXAPI mApi;
	private String mAppID,mPartnerID,mPreayID,mNonceStr,mTimeStamp,mPackage,mSign;

	/**
	 * Static and shared by every instance, so the caller must set it before starting the activity;
	 * onCreate calls it without a null check, while onResp checks it.
	 */
	public static CallbackContext callbackContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	Log.d("liao", "=======liao======WXPayEntryActivity  onCreate");
        Log.i(TAG, "onCreate");
    	
        super.onCreate(savedInstanceState);
        
        
        // This resource value is used only for createWXAPI and registerApp; getIntent(it) below
        // replaces mAppID with the intent's appid extra before the request is built.
        mAppID = getResources().getString(R.string.WXAppId);
        
        
        mApi = WXAPIFactory.createWXAPI(this, mAppID, false);
        // finish() only schedules the close, so execution still continues to the intent parsing
        // and sendPayReq below.
        if (!mApi.isWXAppInstalled()) {
        	callbackContext.error(PAY_ERROR_NOT_INSTALL);
        	finish();
        }else if (!mApi.isWXAppSupportAPI()) {
            callbackContext.error(PAY_ERROR_NOT_SUPPORT);
            finish();
        }else{
        	 mApi.registerApp(mAppID);
        	
             // When the intent carries a WeChat callback, handleIntent dispatches it to onReq or
             // onResp on this activity.
             mApi.handleIntent(getIntent(), this);
        }
        
        
        Intent it = getIntent();
        
        // Calls the private overload, not Activity.getIntent(); it fills every order field,
        // including the app id.
        getIntent(it);

        
        /*
         * 拼装微信支付请求
         */
        sendPayReq();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	Log.d("liao", "=======liao======WXPayEntryActivity  onNewIntent");
    	
        // setIntent makes later getIntent() calls return this intent; handleIntent then routes the
        // returned pay result to onResp.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }
    
    /**
     * 获取参数
     *
     */
    private void getIntent(Intent intent){
    	// A null intent leaves the fields as they were; an absent extra becomes null.
    	if(intent != null){
    		mAppID = intent.getStringExtra(FIELD_APPID);
    		mPartnerID = intent.getStringExtra(FIELD_PARTNERID);
    		mPreayID = intent.getStringExtra(FIELD_PREPAYID);
    		mNonceStr = intent.getStringExtra(FIELD_NONCESTR);
    		mTimeStamp = intent.getStringExtra(FIELD_TIMESTAMP);
    		mPackage = intent.getStringExtra(FIELD_PACKAGE);
    		mSign = intent.getStringExtra(FIELD_SIGN);
    	}
    }
    /**
     * 生成随机数
     */
    private String genNonceStr() {      
      try {      
          // Hashes a random value from 0 to 9999 into a 32-character hex string; returns null if
          // hashing throws.
          Random random = new Random();      
          return getMD5(String.valueOf(random.nextInt(10000)));      
      } catch (Exception e) {      
          e.printStackTrace();      
      }      
      return null;      
    }   
    
    /**
     * 生成当前时间戳
     */
    private long genTimeStamp() {        
        // Seconds since the epoch, truncated; for example 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000;     
    } 
    
    /** 
     *  拼接成的字符串进行MD5加密
     */
	private String getMD5(String content) {  
    	
        // Null or empty input returns null instead of a digest.
        if (TextUtils.isEmpty(content)) {  
            return null;  
        }  
        
        MessageDigest digest;  
        String result = null;  
        try {  
        	digest = MessageDigest.getInstance("MD5");
        	// getBytes() uses the platform default charset, so non-ASCII input can hash
        	// differently on different devices.
        	digest.update(content.getBytes());  
            byte[] b = digest.digest();  
            StringBuffer buf = new StringBuffer();  
            for (byte value : b) {  
                // Masking turns the signed byte into 0–255, and values below 16 get a leading
                // zero; for example -16 gives 240, which prints as "f0", and 10 prints as "0a".
                // The result is always 32 lowercase hex characters.
                int i = value & 0xff;  
                if (i < 0x10)
                    buf.append('0');  
                buf.append(Integer.toHexString(i));  
            }  
            result = buf.toString();  
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        }  
        
        return result;  
    } 
    
    private void sendPayReq() {
    	Log.i(TAG, "sendPayReq");
        
        // Every field comes from the intent extras; the signature is taken as supplied by the
        // server and is not computed here.
        PayReq req = new PayReq();
		req.appId = mAppID;
		req.partnerId = mPartnerID;
		req.prepayId = mPreayID;
		req.nonceStr = mNonceStr;
		req.timeStamp = mTimeStamp;
		req.packageValue = mPackage;
		
		
		Log.e(TAG, "----sendPayReq()sign by server------"+mSign);
		
		
		
//服务器加密
		req.sign = mSign;
		
		Log.e(TAG, "----sendPayReq()appid------"+req.appId);
		Log.e(TAG, "----sendPayReq()noncestr------"+req.nonceStr);
		Log.e(TAG, "----sendPayReq()partnerid------"+req.partnerId);
		Log.e(TAG, "----sendPayReq()prepayid------"+req.prepayId);
		Log.e(TAG, "----sendPayReq()timestamp------"+req.timeStamp);
		Log.e(TAG, "----sendPayReq()packageValue------"+req.packageValue);
		Log.e(TAG, "----sendPayReq()sign------"+req.sign);

		// sendReq only reports whether the request was handed to WeChat; the payment result
		// arrives later in onResp.
		Log.i("wxpay", "----sendPayReq() result------"+mApi.sendReq(req));

    }
    
  //手机签名,已无用
    @SuppressWarnings("unused")
	private String signNum(String appid,String partnerid,String prepayid,String pkg,String nostr,String timestamp,String code){
    	
    	// Joins the parameters as key=value pairs in ascending key order, appends &key= plus the
    	// code, and returns the uppercase MD5 of the whole string.
    	String ret = "";
    	StringBuffer sb = new StringBuffer();
    	sb.append("appId=");
		sb.append(appid);
		sb.append("&nonceStr=");
		sb.append(nostr);
		sb.append("&packageValue=");
		sb.append(pkg);
		sb.append("&partnerId=");
		sb.append(partnerid);
		sb.append("&prepayId=");
		sb.append(prepayid);
		sb.append("&timeStamp=");
		sb.append(timestamp);
		
		String stringA = sb.toString();
		Log.e(TAG, "----sendPayReq()stringA------:"+stringA);
		sb.append("&key=");
		sb.append(code);
		
		ret =  getMD5(sb.toString()).toUpperCase();
    	Log.e(TAG, "----sendPayReq()sign------:"+ret);
    	return ret;
    }
    
    @Override
    public void onReq(BaseReq req) {
    	Log.d(TAG, "onReq : "+req);
    }

	@Override
	public void onResp(BaseResp resp) {
		
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付响应类型
		if (resp.getType() == 5) {
			
			// errCode 0 reports success, -1 and -2 report errors, and any other code sends no
			// callback at all.
			int result = resp.errCode;
			// 支付SDK的微信支付也等这个结果
			if (com.neusoft.commpay.sdklib.pay.weixin.WXPay.getInstance() != null) com.neusoft.commpay.sdklib.pay.weixin.WXPay.getInstance().onResp(result);
			
			if (callbackContext != null) {

				if(result == PAY_SUCCESS){
					callbackContext.success(PAY_SUCCESS);
				}else if(result == PAY_ERROR){
					callbackContext.error(result);
				}else if(result == PAY_USER_CANCEL){
					callbackContext.error(result);
				}
			}
		}
		
		// The activity closes only when a callback is set, whatever the response type was.
		if(callbackContext != null){
			finish();
		}


	}
}
