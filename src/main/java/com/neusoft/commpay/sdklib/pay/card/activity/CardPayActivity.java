/*
 * Runs a card charge in two network calls. onCreate requires a non-empty card pay param in
 * Configuration, and initData sends it to getCardPay. That reply fills a list of goods, merchant,
 * amount and the balance taken from the cardBalance intent extra, and its CARD_TOKEN is stored
 * through CardTokenHelper. The pay button then posts tpaPay with the cookie CardTokenHelper loads,
 * and hands the reply's errorCode, errorMessage and state to the agent as a map. The agent comes
 * from CardPayManager, is cleared in onDestroy, and every network callback checks it for null
 * before reporting.
 */
package com.neusoft.commpay.sdklib.pay.card.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.commpay.base.custom.actionbar.SiActionBar;
import com.neusoft.commpay.base.custom.ui.dialog.CustomPD;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.base.ui.activity.SiActivity;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.base.helper.CardTokenHelper;
import com.neusoft.commpay.sdklib.base.net.ISCallback;
import com.neusoft.commpay.sdklib.base.net.ISRestAdapter;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayRequest;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayResponse;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPromptDTO;
import com.neusoft.commpay.sdklib.pay.busi.interfaces.CommPayInterface;
import com.neusoft.commpay.sdklib.pay.busi.util.CommonUtil;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayAgent;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import retrofit2.Call;

/**
 * Shows the card payment prompt for the configured param and then submits the charge. Every
 * outcome is reported to the CardPayManager agent and closes the activity; a reply that arrives
 * after the activity is destroyed is not reported.
 */
public class CardPayActivity extends SiActivity {

	/**
	 * Set in onCreate and read through instance(); holds the most recently created activity.
	 */
	private static CardPayActivity instance;
	private String title;
	/**
	 * Progress dialog; each callback dismisses it only while it is showing.
	 */
	private CustomPD cpd;

	private Button btn_si_pay;
	private LinearLayout llayout_pay_msg;

	/**
	 * Receives the outcome; null after onDestroy.
	 */
	private CardPayAgent agent;
	/**
	 * Balance text from the cardBalance extra; it is compared numerically with the total fee and
	 * shown as a row.
	 */
	private String balance;
	// 余额是否足够
	private boolean isBalanceFull = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.module_sipay_activity_card_pay);
		instance = this;
		agent = CardPayManager.getAgent();
		title = getResources().getString(
				R.string.module_sipay_title_activity_card_pay);
		SiActionBar.getTitleAndBackActionBar(getActionBar(),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back arrow counts as a cancel: report it, then close.
						agent.onCancel();
						finish();
					}

				}, title);
		// This guard runs before the views are set up, so a missing or empty param ends the
		// activity with an error and skips initView, initData and initEvent.
		if (Configuration.getInstance().getCardPayParam() == null||TextUtils.isEmpty(Configuration.getInstance().getCardPayParam().getParam())) {
			agent.onError("param is null or empty");
			CardPayActivity.this.finish();
			return;
		}
		balance=getIntent().getStringExtra("cardBalance");
		// Order matters here: initData's callback and initEvent both use the views that initView
		// finds.
		this.initView();
		this.initData();
		this.initEvent();
	}

	/**
	 * Returns the activity last created by onCreate, or null if none has been created.
	 */
	public static CardPayActivity instance() {
		return instance;
	}

	@Override
	public void initView() {
		cpd = new CustomPD(this);
		llayout_pay_msg = (LinearLayout) this
				.findViewById(R.id.llayout_pay_msg);
		btn_si_pay = (Button) this.findViewById(R.id.btn_si_pay);
	}

	@Override
	public void initData() {
		this.checkCardInfo(Configuration.getInstance().getCardPayParam().getParam());
	}

	private void checkCardInfo(String param) {
		// 取得接口实现类
		String hostUrl="payportal.example";
		// A new service is built for each request; a null service is reported with the
		// msg_error_iscallback_net_failed text and the activity closes.
		CommPayInterface service = new ISRestAdapter<CommPayInterface>(
				this, hostUrl, CommPayInterface.class).create();
		if (service == null) {
			agent.onError(getResources().getString(
					R.string.msg_error_iscallback_net_failed));
			CardPayActivity.this.finish();
			return;
		}

		// The card pay param travels as the token query parameter.
		Call<CardPromptDTO> call = service.getCardPay(param);
		ISCallback<CardPromptDTO> callback = new ISCallback<CardPromptDTO>(this,
				CardPromptDTO.class) {

			/**
			 * 正常返回
			 */
			@Override
			public void onSuccess(int responseCode, CardPromptDTO body) {
				AuthToken authToken = new AuthToken();
				// Reads CARD_TOKEN from the raw response and saves it through CardTokenHelper.
				authToken.setToken(CommonUtil.getTokenFromResponse("CARD_TOKEN", getResponse()));
				CardTokenHelper.saveAuthToken(CardPayActivity.this, authToken);
				// LinkedHashMap keeps insertion order, so the rows appear as goods, merchant,
				// amount, then balance.
				Map<String, String> map = new LinkedHashMap<String, String>();

				map.put("商品名称", body.getGoodsName());
				map.put("商户名称", body.getMerchantName());
				map.put("支付金额", body.getTotalFee());
				map.put("账户余额", balance);
				// Both strings must parse as numbers. Example: a fee of 12.50 and a balance of
				// 10.00 give 12.5 > 10, so the balance row becomes 10.00(余额不足) and the button
				// turns grey and unclickable. Equal values leave the button usable.
				if (Double.parseDouble(body.getTotalFee()) > Double
						.parseDouble(balance)) {
					// Removing and putting again re-adds the key at the end of the LinkedHashMap;
					// balance was already last, so the row order does not change.
					map.remove("账户余额");
					map.put("账户余额", balance + "(余额不足)");
					// 金额不足的情况下不能点击按妞
					btn_si_pay.setBackgroundColor(Color.GRAY);
					btn_si_pay.setClickable(false);
				}
				// 填充数据
				fillSiPayMsg(map);

				if (cpd.isShowing())
					cpd.dismiss();
			}

			/**
			 * 异常返回
			 */
			@Override
			public void onFailure(NetErrorKind errorKind, String errorMsg) {
				// When the prompt call fails, the message is shown and reported and the activity
				// closes; no charge is attempted.
				if (cpd.isShowing())
					cpd.dismiss();
				// 显示错误信息
				Toast.makeText(CardPayActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();

				// 回调错误
				if (agent != null)
					agent.onError(errorMsg);
				CardPayActivity.this.finish();
			}
		};

		call.enqueue(callback);

	}

	@Override
	public void initEvent() {

		btn_si_pay.setOnClickListener(new OnClickListener() {
			private Dialog dialog;

			@Override
			public void onClick(View v) {
				// The button submits the charge directly through onPwdReceived.
				onPwdReceived("");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity before the cancel is reported.
		super.onBackPressed();
		agent.onCancel();
	}

	/**
	 * Posts the charge; the service carries the cookie loaded from CardTokenHelper, and the dialog
	 * stays up until a reply arrives.
	 */
	private void onPwdReceived(String passwd) {
		String hostUrl="payportal.example";
		CommPayInterface service = new ISRestAdapter<CommPayInterface>(
				this, hostUrl, CommPayInterface.class).setCookie(CardTokenHelper.loadHttpCookie(this))
				.create();
		if (service == null) {
			agent.onError(getResources().getString(
					R.string.msg_error_iscallback_net_failed));
			CardPayActivity.this.finish();
			return;
		}
		if (!cpd.isShowing())
			cpd.show();

		CardPayRequest request = new CardPayRequest();
		request.setPass(passwd);
		Call<CardPayResponse> call = service.tpaPay(request);
		ISCallback<CardPayResponse> callback = new ISCallback<CardPayResponse>(this,
				CardPayResponse.class) {

			@Override
			public void onSuccess(int responseCode, CardPayResponse body) {
				if (cpd.isShowing())
					cpd.dismiss();
				// The reply's three fields are passed on as received, whatever state they hold.
				Map<String, String> map = new HashMap<String, String>();
				map.put("errorCode", body.getErrorCode());
				map.put("errorMessage", body.getErrorMessage());
				map.put("state", body.getState());
				if (agent != null)
					agent.onSuccess(map);
				CardPayActivity.this.finish();
			}

			/**
			 * 异常返回
			 */
			@Override
			public void onFailure(NetErrorKind errorKind, String errorMsg) {
				// 显示错误信息
				Toast.makeText(CardPayActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();
				if (cpd.isShowing())
					cpd.dismiss();
				// 回调错误
				if (agent != null)
					agent.onError(errorMsg);
				CardPayActivity.this.finish();
			}
		};

		call.enqueue(callback);

	}

	/**
	 * Inflates one row per map entry, in iteration order, and appends it to llayout_pay_msg; rows
	 * already present are kept.
	 */
	private void fillSiPayMsg(Map<String, String> map) {
		for (Entry<String, String> tempEntry : map.entrySet()) {
			View tempView = LayoutInflater.from(this).inflate(
					R.layout.module_sipay_pay_msg_item, null);
			TextView tv_key = (TextView) tempView
					.findViewById(R.id.tv_pay_msg_item_key);
			TextView tv_value = (TextView) tempView
					.findViewById(R.id.tv_pay_msg_item_value);
			tv_key.setText(tempEntry.getKey());
			tv_value.setText(tempEntry.getValue());
			llayout_pay_msg.addView(tempView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		agent = null;
		// cpd can be null here when onCreate returned at the param guard before initView ran.
		if (cpd != null && cpd.isShowing())
			cpd.dismiss();
	}
}
