/*
 * Runs a native app payment for order info passed in the intent, then notifies a callback address.
 * onCreate reads "orderInfo" and "callBackUrl", payV2 runs the blocking SDK call on a worker
 * thread and posts the result map to mHandler, which extracts out_trade_no and, on status "9000",
 * calls sendRequestWithHttpClient to POST on another thread. Each payment or HTTP outcome finishes
 * the activity and resolves the static callbackContext, which ShowMessagePlugin sets before
 * launch.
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
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生调用支付宝获取结果,返回给原生APP
 *
 */
public class PayDemoActivity extends Activity {

	/**
	 * Tags messages carrying a payment result so mHandler can tell them apart.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Set by ShowMessagePlugin.execute and used from both the main and worker threads.
	 */
	public static CallbackContext callbackContext;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				String callBackUrl = msg.getData().getString("callBackUrl");

				// 从返回的json中提取out_trade_no
				String orderNumStr = "";
				try {
					// The response field is read as a string and parsed again; e.g.
					// {"alipay_trade_app_pay_response":{"out_trade_no":"123"}} gives "123", and
					// any parse failure leaves orderNumStr empty.
					JSONObject jsonObj = new JSONObject(resultInfo);
					JSONObject payResponse = new JSONObject(jsonObj.getString("alipay_trade_app_pay_response"));
					orderNumStr = payResponse.getString("out_trade_no");

				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功，通知回调地址修改订单状态
					sendRequestWithHttpClient(orderNumStr,callBackUrl);
				} else {
					// Any other status ends the flow with an error and no callback request.
					callbackContext.error("调用cordova失败");
					PayDemoActivity.this.finish();
				}

				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle localBundle;
		try {
			localBundle = getIntent().getExtras();
		} catch (Exception e) {
			finish();
			return;
		}
		if (localBundle == null) {
			finish();
			return;
		}
		// getString can return null for a missing key, replacing these defaults.
		String orderInfo = "";
		String callBackUrl ="";
		try {
			orderInfo =  localBundle.getString("orderInfo");
			callBackUrl =  localBundle.getString("callBackUrl");
		} catch (Exception e) {
			finish();
			return;
		}

		WebView webView = new WebView(getApplicationContext());
		payV2(webView, orderInfo,callBackUrl);

	}

	/**
	 * 支付宝支付业务
	 */
	public void payV2(View v,final String orderInfo,final String callBackUrl) {
		// Packs the SDK result map into msg.obj and the callback address into the message data,
		// where handleMessage reads them.
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				alipay.getVersion();
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("callBackUrl",callBackUrl);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);

		payThread.start();

	}

	/**
	 * 向回调地址发送post请求，通知修改订单状态，并把结果返回给cordova
	 */
	private void sendRequestWithHttpClient(final String orderNumStr,final String callBackUrlTem) {
		new Thread(new Runnable() {
			@Override
			public void run() {


				// Appends the order number unencoded, e.g. callback "X" and order "123" give
				// "X?out_trade_no=123".
				String url = callBackUrlTem+ "?out_trade_no="+ orderNumStr;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				try {
					HttpResponse httpResponse = httpClient.execute(post);
					JSONObject resp = new JSONObject();
					// Status 200 gives code 100 with the body; any other status gives code 200
					// with null data; both go through success, so the JS side tells them apart by
					// code, while exceptions go through error.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 请求成功
						HttpEntity entity = httpResponse.getEntity();
						String response = EntityUtils.toString(entity, "UTF-8");

						resp.put("code",100);
						resp.put("data",response);
						resp.put("msg","调用支付宝成功并完成支付，同步回调修改订单状态成功");

						callbackContext.success(resp);
						PayDemoActivity.this.finish();
					} else {
						// 请求失败
						resp.put("code",200);
						resp.put("data",null);
						resp.put("msg","调用支付宝成功并完成支付，同步回调修改订单状态失败");
						callbackContext.success(resp);
						PayDemoActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("调用支付宝成功并完成支付，同步回调修改订单状态失败");
					PayDemoActivity.this.finish();
				}
				// Runs after either status branch or a caught exception, releasing the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
		}).start();
	}
}
