/*
 * Runs one payment as soon as it starts. It reads the orderInfo and callBackUrl extras and passes
 * the order string to the Alipay SDK's PayTask on a worker thread. The result map and the URL go
 * back in a Message to mHandler, which reports a cancel or failure through the static Cordova
 * callbackContext. On status 9000 it instead takes out_trade_no from the returned JSON and POSTs
 * it to the callback URL on a second thread. The activity calls finish after each outcome it
 * reports.
 */
package com.alipay.originalDemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PayForBuyOneCardOnlineActivity extends Activity {

	/**
	 * Static, so the code launching the activity can assign it beforehand; the handler and the
	 * HTTP thread both report through it.
	 */
	public static CallbackContext callbackContext;

	/** 支付宝支付业务->支付标志 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;
		try{
			bundle = getIntent().getExtras();
		}catch(Exception e){
			finish();
			return;
		}
		// Without extras there is no order to pay, so the activity closes without reporting
		// anything to callbackContext.
		if (bundle == null) {
			finish();
			return;
		}

		// 从intent取得包裹的数据
		String orderInfo = "";
		String callBackUrl = "";
		try {
			orderInfo = bundle.getString("orderInfo");
			callBackUrl = bundle.getString("callBackUrl");
		}catch (Exception e){
			finish();
			return;
		}
		WebView webView = new WebView(getApplicationContext());
		payV2(webView, orderInfo, callBackUrl);
	}

	/**
	 * 支付宝支付业务
	 * @param v 未使用
	 * @param orderInfo 完整的订单参数
	 * @param callBackUrl 支付成功后的同步回调地址
	 */
	public void payV2(View v, final String orderInfo, final String callBackUrl) {
		// The payment call runs off the main thread. Its result comes back through mHandler rather
		// than touching callbackContext here.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayForBuyOneCardOnlineActivity.this);
				alipay.getVersion();
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;

				// The URL rides in the Message data so the handler, which sees only the message,
				// can pass it on to sendRequestWithHttpClient.
				Bundle bundle = new Bundle();
				bundle.putString("callBackUrl", callBackUrl);
				msg.setData(bundle);

				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回的信息
					String resultStatus = payResult.getResultStatus();
					// 同步回调
					String callBackUrlTem = msg.getData().getString("callBackUrl");
					// 6001 代表用户取消支付
					if (TextUtils.equals(resultStatus, "6001")) {
						// Cancellation reports the number -1 and ends before any JSON parsing.
						callbackContext.error(-1);
						finish();
						break;
					}
					// If the nested response or out_trade_no is absent, the exception is only
					// printed and out_trade_no stays empty, so a 9000 status still posts with an
					// empty orderNo.
					String out_trade_no = "";
					try {
						// Expects resultInfo shaped like
						// {"alipay_trade_app_pay_response":{"out_trade_no":...}}. The inner object
						// is read back as a string and parsed a second time.
						JSONObject resultInfoJson = new JSONObject(resultInfo);
						String alipay_trade_app_pay_response = resultInfoJson.getString("alipay_trade_app_pay_response");
						JSONObject alipay_trade_app_pay_responseJson = new JSONObject(alipay_trade_app_pay_response);
						out_trade_no = alipay_trade_app_pay_responseJson.getString("out_trade_no");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						sendRequestWithHttpClient(out_trade_no, callBackUrlTem);
					} else {
						// Reached for any status other than 6001 and 9000.
						callbackContext.error("调用支付宝失败");
						finish();
					}
					break;
				}
				default:
					break;
			}
		};
	};

	/**
	 * 发送同步数据
	 */
	private void sendRequestWithHttpClient(final String orderNumStr, final String callBackUrlTem) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = null;
				HttpPost httpPost = null;
				String url = null;
				// The URL is callBackUrl followed by ?orderNo= and the trade number, appended
				// as-is.
				url = callBackUrlTem + "?orderNo=" + orderNumStr;
				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					JSONObject jsonObject = new JSONObject();
					// HTTP 200 with body code "0" reports code 100. Body code "1" reports code 200
					// with the server's msg. A non-200 status reports code 200 with null data.
					// json.get returns the raw value, so only the strings "0" or "1" match.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String obj = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						JSONObject json = new JSONObject(obj);
						if ("0".equals(json.get("code"))) {
							jsonObject.put("code", 100);
							jsonObject.put("data", obj);
							jsonObject.put("msg", "调用支付宝成功并完成支付，同步回调修改订单状态成功");
							callbackContext.success(jsonObject);
							finish();
						} else if ("1".equals(json.get("code"))) {
							jsonObject.put("code", 200);
							jsonObject.put("data", obj);
							jsonObject.put("msg", "调用支付宝成功并完成支付，" + json.get("msg"));
							callbackContext.success(jsonObject);
							finish();
						}
					} else {
						jsonObject.put("code", 200);
						jsonObject.put("data", null);
						jsonObject.put("msg", "调用支付宝成功并完成支付，同步回调修改订单状态失败");
						callbackContext.success(jsonObject);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("调用支付宝成功并完成支付，同步回调修改订单状态失败");
					finish();
				}
				// Reached after both the normal path and the catch, so the connection manager is
				// shut down either way.
				httpClient.getConnectionManager().shutdown();
			}
		}).start();
	}

}
