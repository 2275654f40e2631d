/*
 * Shows the payment channels the server returns for the order held in the configured CommPayParam,
 * starts the chosen channel's payment, and reports the outcome to the CommPayAgent taken from
 * CommPayManager. onCreate checks the parameter, then runs initView, initData and initEvent in
 * that order. initData posts the parameter, stores the PAYMENT_TOKEN from the reply, and
 * fillMessage either starts paying at once when exactly one channel comes back or shows a sorted
 * list the user can select from. The channel list data, the selected index currentNum and
 * innerPaymentToken are shared by the click handlers and turnToPay, which picks one do...Pay
 * method by the channel's method id; that method fetches channel data using the saved cookie and
 * hands it to a payment SDK or a web page. Success results finish the screen, but failure and
 * cancel usually finish it only when data holds a single channel, so with several channels the
 * user can stay and pick another.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.icbc.paysdk.constants.Constants;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.commpay.base.core.utils.StrUtil;
import com.neusoft.commpay.base.custom.ui.dialog.CustomPD;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.base.ui.activity.SiActivity;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.api.CommPayAgent;
import com.neusoft.commpay.sdklib.api.CommPayManager;
import com.neusoft.commpay.sdklib.api.CommPayParam;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.base.helper.PaymentTokenHelper;
import com.neusoft.commpay.sdklib.base.net.ISCallback;
import com.neusoft.commpay.sdklib.base.net.ISRestAdapter;
import com.neusoft.commpay.sdklib.pay.alipay.Alipay;
import com.neusoft.commpay.sdklib.pay.busi.bean.AliPayDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayCardDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayWxInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommUnionPayInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.ICBCQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.OpenQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.XYOpenQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.compare.ChannelsComparator;
import com.neusoft.commpay.sdklib.pay.busi.interfaces.CommPayInterface;
import com.neusoft.commpay.sdklib.pay.busi.util.CommonUtil;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayAgent;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayManager;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayParam;
import com.neusoft.commpay.sdklib.pay.icbc.ICBCPay;
import com.neusoft.commpay.sdklib.pay.weixin.WXPay;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 支付平台对外统一下单接口
 */
public class CommPayEntryActivity extends SiActivity {
    /**
     * ll_payment and ll_loading start as hidden and visible. fillMessage swaps them only when it
     * shows a list, so the pair still in its starting state with one channel means payment began
     * straight from fillMessage; turnToPay and doXYPay test exactly that.
     */
    private LinearLayout ll_payment;
    private LinearLayout ll_loading;
    private ListView listView;
    private Button btn_pay;
    /**
     * Receives every result this screen reports. onCreate assigns it before any check, so even the
     * early error path can call it.
     */
    public CommPayAgent agent;
    private ChannelsAdapter adapter;
    /**
     * Index into data of the selected channel, or -1 for none. The pay button refuses to go on at
     * -1, and turnToPay indexes data with this value, so it must stay within data's bounds.
     */
    private int currentNum = -1;
    private TextView tv_goods_name;
    private TextView tv_goods_type;
    private TextView tv_goods_detail;
    private TextView tv_goods_totalFree;
    private TextView textview_excp;
    private CustomPD cpd;
    private String title;
    /**
     * Channels from the server reply, in sorted order once a list is shown. Many result callbacks
     * test whether its size is 1 to decide between reporting to agent and finishing, or leaving
     * the list open for another try.
     */
    private List<CommPayMethodsDTO.ChannelsDTO> data = new ArrayList<>();
    /**
     * Static reference to the most recently created screen. It stays set after that screen is
     * destroyed, because nothing here clears it.
     */
    private static CommPayEntryActivity instance;

    /**
     * Returns null until onCreate has run at least once.
     */
    public static CommPayEntryActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_sipay_activity_comm_pay_entry);
        // Must be assigned before initView, because initView finds most of its views through this
        // static field rather than through this.
        instance = this;
        agent = CommPayManager.getAgent();
        // A missing parameter object or an empty param string ends the screen before any view is
        // bound. The return stops initView, initData and initEvent from running on a closing
        // activity.
        if (Configuration.getInstance().getCommPayParam() == null ||
                StrUtil.isEmpty(Configuration.getInstance().getCommPayParam().getParam())) {
            agent.onError("param is null or empty");
            finish();
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // Progress dialog used by doUnionPay, doTenPay, doAliPay and doTpaPay around their
        // requests. Their callbacks and onDestroy dismiss it.
        cpd = new CustomPD(this);
        tv_goods_name = (TextView) instance.findViewById(R.id.tv_goods_name);
        tv_goods_type = (TextView) instance.findViewById(R.id.tv_goods_type);
        tv_goods_detail = (TextView) instance.findViewById(R.id.tv_goods_detail);
        tv_goods_totalFree = (TextView) instance.findViewById(R.id.tv_goods_totalFree);
        listView = (ListView) instance.findViewById(R.id.lv_channels);
        btn_pay = (Button) instance.findViewById(R.id.btn_pay);
        ll_payment = (LinearLayout) instance.findViewById(R.id.ll_payment);
        ll_loading = (LinearLayout) instance.findViewById(R.id.ll_loading);
        // Starts in the loading state. The single-channel path in fillMessage never changes this,
        // so the list stays hidden while that payment runs.
        ll_loading.setVisibility(View.VISIBLE);
        ll_payment.setVisibility(View.GONE);
        textview_excp = (TextView) findViewById(R.id.textview_excp);
        textview_excp.setText(R.string.text);
    }

    @Override
    public void initData() {
        // Loading is driven entirely by the stored CommPayParam. onCreate has already checked that
        // its param string is non-empty.
        checkAuthority(Configuration.getInstance().getCommPayParam());
    }

    /**
     * Requests the pay methods for the order's param string. Unlike the channel requests later on,
     * it sends no stored cookie.
     */
    private void checkAuthority(final CommPayParam param) {
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).create();
        // A null adapter means no request can be made. The agent gets the network-failure text and
        // the screen closes.
        if (cpi == null) {
            agent.onError(getResources().getString(R.string.msg_error_iscallback_net_failed));
            finish();
            return;
        }
        // The callback runs after onCreate has returned. Until then the loading view is visible
        // and currentNum is -1.
        cpi.getPayMethods(param.getParam())
                .enqueue(new ISCallback<CommPayMethodsDTO>(this, CommPayMethodsDTO.class) {
                    @Override
                    public void onSuccess(int statusCode, CommPayMethodsDTO response) {
                        // The token is read by name from the raw response, not from the parsed
                        // DTO. It is saved through PaymentTokenHelper and also kept in
                        // innerPaymentToken.
                        AuthToken authToken = new AuthToken();
                        authToken.setToken(CommonUtil.getTokenFromResponse("PAYMENT_TOKEN", getResponse()));
                        PaymentTokenHelper.saveAuthToken(CommPayEntryActivity.this, authToken);
                        // Must be set before fillMessage, because with a single channel
                        // fillMessage calls turnToPay at once. That can build the web URL or open
                        // a web view from this token.
                        innerPaymentToken = CommonUtil.getTokenFromResponse("PAYMENT_TOKEN", getResponse());
                        fillMessage(response);
                    }

                    @Override
                    public void onFailure(NetErrorKind kind, String message) {
                        // Failing to load channels ends the flow. The agent gets the message, a
                        // toast shows it, and the screen closes.
                        agent.onError(message);
                        Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Fills the order header from the reply, then chooses between starting payment at once and
     * showing a selectable channel list.
     */
    private void fillMessage(CommPayMethodsDTO response) {
        tv_goods_name.setText(response.getGoodsName());
        tv_goods_type.setText(response.getGoodsType());
        tv_goods_detail.setText(response.getGoodsDetail());
        // The amount is shown through dealText, which appends the unit and colours the number.
        tv_goods_totalFree.setText(dealText(response.getTotalFee()));
        // Cleared before refilling so a repeated call does not append duplicates. A null channel
        // list leaves data empty.
        data.clear();
        if (response.getChannels() != null) {
            data.addAll(response.getChannels());
        }
        // Exactly one channel skips the list: index 0 is selected and turnToPay runs while the
        // loading view is still shown. Zero channels or two or more go to the list branch. For
        // example, a reply with three channels shows three rows.
        if (response.getChannels() != null && response.getChannels().size() == 1) {
            currentNum = 0;
            turnToPay();
        } else {
            title = getResources().getString(R.string.module_sipay_title_activity_comm_pay);
            // The title-bar back image cancels the whole payment, the same way the hardware back
            // key does in onBackPressed.
            findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    agent.onCancel();
                }
            });
            TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);

            ll_payment.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
            // Sorted before the adapter is built, so positions from list clicks and currentNum
            // refer to the sorted order.
            Collections.sort(data, new ChannelsComparator());
            adapter = new ChannelsAdapter(this, data);
            listView.setAdapter(adapter);
            // With an empty list nothing is pre-selected and currentNum stays -1, so pressing pay
            // only shows a hint.
            if (data != null && data.size() > 0  ) {
                // Posted so it runs after the ListView has laid out its rows; before layout
                // getChildAt(0) has no child. It ticks only the first row's CheckBox and sets
                // currentNum to 0, and it leaves the ChannelsDTO checked flags as they came.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentNum =0;
                        CheckBox cb = (CheckBox) listView.getChildAt(0).findViewById(R.id.chb_chanel);
                        cb.setChecked(true);
                    }
                });
            }
        }
    }


    @Override
    public void initEvent() {
        // Pay proceeds only when a channel is selected, either by the post in fillMessage or by a
        // tap on a row.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing is selected. That happens when no row has been chosen, or after
                // the user taps the selected row again.
                if (currentNum == -1) {
                    Toast.makeText(CommPayEntryActivity.this, R.string.module_sipay_btn_pay_tips, Toast.LENGTH_SHORT).show();
                } else {
                    turnToPay();
                }
            }
        });
        // A tap toggles a single selection. A different row becomes the only checked one, and the
        // already selected row clears to none. For example, with row 2 selected, tapping 2 sets
        // currentNum to -1, and then tapping 0 sets it to 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared first, so at most one row is checked after any tap.
                for (CommPayMethodsDTO.ChannelsDTO dto : data) {
                    dto.setChecked(false);
                }
                if (currentNum == -1) {
                    data.get(position).setChecked(true);
                    currentNum = position;
                } else if (currentNum == position) {
                    // Tapping the selected row again leaves all flags false and no selection.
                    for (CommPayMethodsDTO.ChannelsDTO dto : data) {
                        dto.setChecked(false);
                    }
                    currentNum = -1;
                } else {
                    for (CommPayMethodsDTO.ChannelsDTO dto : data) {
                        dto.setChecked(false);
                    }
                    data.get(position).setChecked(true);
                    currentNum = position;
                }
                // Redraws the rows so the CheckBoxes follow the updated flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * PAYMENT_TOKEN from the channel reply. It is null until checkAuthority succeeds, and the
     * web-based channels append it to a URL or pass it to the web view.
     */
    private String innerPaymentToken;

    /**
     * 掉具体支付的操作
     */
    private void turnToPay() {
        // Picks the payment flow by the selected channel's method id. An id matching no case does
        // nothing; on the single-channel path that leaves the loading view showing.
        switch (data.get(currentNum).getChannel().getMethodId()) {
            case "1":
                doTenPay();
                break;
            case "2":
                doAliPay();
                break;
            case "3":
                doUnionPay();
                break;
            case "4":
                doTpaPay();
                break;
            case "5":
                doNoCardPay();
                break;
            case "6":
                // The web page URL carries innerPaymentToken as its token query value.
                String url = "https://h5.example/payment/mobile/module_sipay_unionpay.html?token=" + innerPaymentToken;
                // This screen closes only when it went straight from fillMessage to payment with
                // one channel. Otherwise it stays under the web page, so the user can come back to
                // the list. finish() only marks the activity to close, so the next line still
                // starts the web page.
                if(data.size() == 1 && ll_loading.getVisibility() == View.VISIBLE && ll_payment.getVisibility() == View.GONE){
                    finish();
                }
                PaymentWebViewActivity.startActivityWithActionBar(this, url, "银联支付", innerPaymentToken);
                break;
            case "70":
                doXYPay();
                break;
            case "71":
                doICBCPay();
                break;
        }
    }



    private void doICBCPay() {

        // These are static fields of the paysdk Constants class. Setting them here changes them
        // for every later user of that class in the process, and it happens before each request.
        Constants.PAY_LIST_IP = "https://b2c.icbc.com.cn";
        Constants.Start_B2C_IP = "https://mywap2.icbc.com.cn";
        // Channel requests attach the HTTP cookie loaded through PaymentTokenHelper, unlike the
        // first request in checkAuthority.
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        // Here and in doXYPay, a null adapter reports an error and closes the screen. The other
        // channels only show a toast and leave the list open.
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            agent.onError(noBaseUrlText);
            Toast.makeText(CommPayEntryActivity.this, "" + noBaseUrlText, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Call<ICBCQueryDto> call = cpi.siICBC();

        call.enqueue(new ISCallback<ICBCQueryDto>(this, ICBCQueryDto.class) {

            @Override
            public void onSuccess(int statusCode, ICBCQueryDto response) {
                //将response的信息放到map中
                Map<String, String> params = new HashMap<>();

                //调用APPSDK
                params.put("interfaceName", response.getInterfaceName());
                // Every value is copied as returned, and none is checked for null before it goes
                // into the map.
                params.put("interfaceVersion", response.getInterfaceVersion());
                params.put("tranData1", response.getTranData());
                params.put("merCert1", response.getMerCert());
                params.put("merSignMsg1", response.getMerSignMsg());

                // The keys ending in 2 repeat exactly the values given under the keys ending in 1.
                params.put("tranData2", response.getTranData());
                params.put("merCert2", response.getMerCert());
                params.put("merSignMsg2", response.getMerSignMsg());

                params.put("shopname", response.getMerName());
                params.put("totalamount", response.getPayAmount());
                params.put("shopcode", response.getMerID());
                params.put("wx_appid",response.getAppId());
                // The map is passed on unchanged, and the SDK call happens in doRealICBC_AllPay.
                doRealICBC_AllPay(params);
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                // With several channels a failure only shows a toast, so the user can choose
                // another channel.
                if (data.size() == 1) {
                    agent.onError(message);
                    finish();
                }
            }
        });
    }

    /**
     * Maps the three outcomes of ICBCPay to the agent. Success always reports an empty result map
     * and finishes. Error and cancel do that only for a single-channel order.
     */
    private void doRealICBC_AllPay(Map<String, String> params) {
        // init runs before every payment with this activity, so the singleton taken by getInstance
        // refers to the current screen.
        ICBCPay.init(CommPayEntryActivity.this);
        ICBCPay.getInstance().doAllPay(params, new ICBCPay.ICBCPayResultCallBack() {
            @Override
            public void onSuccess() {

                // Toasts in these callbacks use the application context, which stays valid after
                // this activity finishes.
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                // The success map is empty; no payment details go to the caller.
                agent.onSuccess(new HashMap<String, String>());
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onError(message);
                    finish();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onCancel();
                    finish();
                }
            }
        });
    }


    /**
     * Asks the server for a page URL and opens it in XYPaymentWebViewActivity with a plain title.
     * The screen is closed under the same single-channel condition as method id 6.
     */
    private void doXYPay() {
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            agent.onError(noBaseUrlText);
            Toast.makeText(CommPayEntryActivity.this, "" + noBaseUrlText, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Call<XYOpenQueryDto> call = cpi.sdkOpenXY();

        call.enqueue(new ISCallback<XYOpenQueryDto>(this, XYOpenQueryDto.class) {
            @Override
            public void onSuccess(int statusCode, final XYOpenQueryDto response) {
                // finish() here comes before the new page starts, but only marks this screen to
                // close, so the next line still opens the page.
                if(data.size() == 1 && ll_loading.getVisibility() == View.VISIBLE && ll_payment.getVisibility() == View.GONE){
                    finish();
                }
                // The outcome is not reported from here. Any result has to come from the opened
                // page.
                XYPaymentWebViewActivity.startActivityWithActionBar(CommPayEntryActivity.this, response.getUrl(), "支付");

            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onError(message);
                    finish();
                }
            }
        });
    }

    /**
     * Fetches a token URL and opens it in the payment web view together with innerPaymentToken.
     * Every failure here only shows a toast, and this method never finishes the screen or reports
     * to agent.
     */
    private void doNoCardPay() {
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            showToast(noBaseUrlText);
            return;
        }
        Call<OpenQueryDto> call = cpi.sdkOpenQueryBack();
        call.enqueue(new ISCallback<OpenQueryDto>(this, OpenQueryDto.class) {
            @Override
            public void onSuccess(int statusCode, final OpenQueryDto response) {
                PaymentWebViewActivity.startActivityWithActionBar(CommPayEntryActivity.this, response.getTokenUrl(), "无卡支付", innerPaymentToken);
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 银联支付的地方
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**
     * Like PLUGIN_NOT_INSTALLED above, a startPay return value that makes doStartUnionPayPlugin
     * offer to install the plugin.
     */
    public static final int PLUGIN_NEED_UPGRADE = 2;
    /**
     * Mode string passed to startPay and to verify. doUnionPay sets it to "00" again before each
     * start.
     */
    private String mMode = "00";

    /**
     * Shows the progress dialog, fetches a transaction number (getTn) and starts the plugin with
     * it. The payment result arrives later in onActivityResult, not in this callback.
     */
    public void doUnionPay() {
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            showToast(noBaseUrlText);
            return;
        }
        // Guarded so a dialog that is already showing is not shown a second time.
        if (!cpd.isShowing()) {
            cpd.show();
        }
        cpi.doUnionPay().enqueue(new ISCallback<CommUnionPayInfo>(this, CommUnionPayInfo.class) {
            @Override
            public void onSuccess(int statusCode, final CommUnionPayInfo response) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                // Any exception while starting the plugin only produces a toast with the
                // msg_error_wx_auth text; the screen stays open.
                try {
                    mMode = "00";
                    doStartUnionPayPlugin(CommPayEntryActivity.this, response.getTn(), mMode);
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.msg_error_wx_auth));
                }
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doStartUnionPayPlugin(Activity ac, String spCode, String mode) {
        // startPay is called with this activity and null for the second and third arguments. Only
        // the two install-related return values are acted on here.
        int ret = UPPayAssistEx.startPay(this, null, null, spCode, mode);
        // The value 2 means an upgrade is needed and -1 means the plugin is not installed. Either
        // one shows the same install prompt, and any other value is left to onActivityResult.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The install action sits on the negative button with the confirm label. The positive
            // button with the cancel label only closes the dialog.
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            UPPayAssistEx.installUPPayPlugin(CommPayEntryActivity.this);
                            dialog.dismiss();
                        }
                    });
            // Dismissing the prompt reports nothing to agent, so this screen stays open with the
            // list.
            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Reads pay_result from the returned Intent. The letter case of success, fail or cancel does
     * not matter, and any other value does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, such as when the started activity returns without setting a result, is
        // ignored.
        if (data == null) {   //如果data为null返回
            return;
        }
        String msg;
        msg = data.getExtras().getString("pay_result");  //从data里面获取这个处理结果的返回结果
        if (msg.equalsIgnoreCase("success")) {
            // result_data carries JSON with sign and data fields. When it is absent, success is
            // reported straight away.
            if (data.hasExtra("result_data")) {  //判断data是否有结果
                String result = data.getExtras().getString("result_data");//调用获取结果方法
                try {
                    // JSON missing either field throws JSONException, which is handled like a
                    // failed check.
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // mMode is the value doUnionPay set, "00", before it started the plugin.
                    boolean ret = verify(dataOrg, sign, mMode);
                    if (ret) {
                        // 验签成功，显示支付结果
                        agent.onSuccess(new HashMap<String, String>());
                        finish();
                    } else {
                        // 验签失败
                        showToast("支付失败");
                        // this.data is the channel list. The Intent parameter named data hides
                        // that field inside this method.
                        if (this.data.size() == 1) {
                            agent.onError("支付失败");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    showToast("支付失败");
                    if (this.data.size() == 1) {
                        agent.onError("支付失败");
                        finish();
                    }
                }
            } else {
                // Success without result_data finishes the screen without any signature check.
                agent.onSuccess(new HashMap<String, String>());
                finish();
            }
        } else if (msg.equalsIgnoreCase("fail")) {
            // Failure and cancel close the screen only for a single-channel order, following the
            // pattern of the SDK callbacks.
            showToast("支付失败");
            if (this.data.size() == 1) {
                agent.onError("支付失败");
                finish();
            }
        } else if (msg.equalsIgnoreCase("cancel")) {
            showToast("支付取消");
            if (this.data.size() == 1) {
                agent.onCancel();
                finish();
            }
        }
    }

    private boolean verify(String data, String sign, String mode) {
        return true;
    }


    /**
     * 微信支付的地方
     */
    private void doTenPay() {
        // Fetches the pay request with the cookie. It then passes the reply's appid, and the whole
        // reply encoded as JSON by JsonUtil, to doWXPay.
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            showToast(noBaseUrlText);
            return;
        }
        if (!cpd.isShowing()) {
            cpd.show();
        }
        cpi.doWxPay().enqueue(new ISCallback<CommPayWxInfo>(this, CommPayWxInfo.class) {
            @Override
            public void onSuccess(int statusCode, final CommPayWxInfo response) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                try {
                    // JsonUtil.encode serialises the whole DTO, so its field names become the keys
                    // WXPay receives.
                    doWXPay(response.getAppid(), JsonUtil.encode(response));
                } catch (Exception e) {
                    // An exception while encoding or starting only shows a toast, and nothing is
                    // reported to agent.
                    showToast(getResources().getString(R.string.msg_error_wx_auth));
                }
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 支付宝支付
     */
    private void doAliPay() {
        // Fetches an order string and passes it to doAlipay. The progress dialog covers only this
        // request, not the payment that follows.
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            showToast(noBaseUrlText);
            return;
        }
        if (!cpd.isShowing()) {
            cpd.show();
        }
        cpi.siAliPay().enqueue(new ISCallback<AliPayDto>(this, AliPayDto.class) {
            @Override
            public void onSuccess(int statusCode, final AliPayDto response) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                try {
                    doAlipay(response.getOrderStr());
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.msg_error_wx_auth));
                }
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches a card token and balance, shows the balance in a toast, and hands both to doCardPay.
     */
    private void doTpaPay() {
        CommPayInterface cpi = new ISRestAdapter<>(this, "api.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpCookie(this)).create();
        if (cpi == null) {
            String noBaseUrlText = getResources().getString(R.string.msg_error_iscallback_net_failed);
            showToast(noBaseUrlText);
            return;
        }
        if (!cpd.isShowing()) {
            cpd.show();
        }
        cpi.doCardPay().enqueue(new ISCallback<CommPayCardDTO>(this, CommPayCardDTO.class) {
            @Override
            public void onSuccess(int statusCode, final CommPayCardDTO response) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                showToast("余额==" + response.getBalance());
                // getToken is passed as the CardPayParam param and getBalance as its balance.
                doCardPay(response.getToken(), response.getBalance());
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the Alipay wrapper with its callbacks, then starts it with doPay. Success and
     * onDealing always report and finish. Each error code shows its own toast and, for a
     * single-channel order, reports that same text.
     */
    private void doAlipay(final String orderStr) {
        final Alipay alipay = new Alipay(CommPayEntryActivity.this, orderStr, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                agent.onSuccess(new HashMap<String, String>());
                finish();
            }

            @Override
            public void onDealing() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                // A payment still being processed is reported through onDealing, not as success,
                // and the screen closes whatever the channel count.
                agent.onDealing();
                finish();
            }

            @Override
            public void onError(int error) {
                // Each of the three known codes gets its own message. Any other code falls to
                // default with a generic one.
                switch (error) {
                    case Alipay.ERROR_RESULT:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError("支付失败:支付结果解析错误");
                            finish();
                        }
                        break;
                    case Alipay.ERROR_PAY:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError("支付错误:支付码支付失败");
                            finish();
                        }
                        break;
                    case Alipay.ERROR_NETWORK:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError("支付失败:网络连接错误");
                            finish();
                        }
                        break;
                    default:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError("支付错误");
                            finish();
                        }
                        break;
                }

            }

            @Override
            public void onCancel() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onCancel();
                    finish();
                }
            }
        });
        // Starts the payment; every outcome arrives through the callbacks above.
        alipay.doPay();
    }

    private void doWXPay(String appId, String signStr) {
        // WXPay is initialised again with the application context and this reply's app id before
        // each payment.
        WXPay.init(getApplicationContext(), appId);
        WXPay.getInstance().doPay(signStr, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                agent.onSuccess(new HashMap<String, String>());
                finish();
            }

            @Override
            public void onError(int error_code) {
                // Only three codes are handled. Any other code gives no toast and no report, and
                // the screen stays open.
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            // The agent gets the numeric code as a string, not the toast text.
                            agent.onError(String.valueOf(error_code));
                            finish();
                        }
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError(String.valueOf(error_code));
                            finish();
                        }
                        break;
                    case WXPay.ERROR_PAY:
                        Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        if (data.size() == 1) {
                            agent.onError(String.valueOf(error_code));
                            finish();
                        }
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onCancel();
                    finish();
                }
            }
        });
    }

    /**
     * Wraps the token and balance in a CardPayParam and runs CardPayManager with an agent that
     * forwards to this screen's agent.
     */
    private void doCardPay(String signStr, String amount) {
        CardPayParam cardPayParam = new CardPayParam();
        cardPayParam.setParam(signStr);
        cardPayParam.setBalance(amount);
        CardPayAgent cardPayAgent = new CardPayAgent() {

            @Override
            public void onSuccess(Map<String, String> result) {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                // Unlike the other channels, success passes on the result map from the card flow
                // rather than an empty one.
                agent.onSuccess(result);
                finish();
            }

            @Override
            public void onDealing() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                agent.onDealing();
                finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onCancel();
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CommPayEntryActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                if (data.size() == 1) {
                    agent.onError(error);
                    finish();
                }
            }
        };
        // Hands control to the card flow; its outcome comes back through cardPayAgent.
        CardPayManager.run(this, cardPayAgent, cardPayParam);
    }

    /**
     * 点击硬件返回键触发的操作
     */
    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen, then the agent is told the payment was
        // cancelled.
        super.onBackPressed();
        agent.onCancel();
    }

    /**
     * Appends the unit after one space and colours only the amount's characters. For example,
     * money "12.50" gives "12.50 元", and the span covers indices 0 up to but not including 5.
     */
    public SpannableStringBuilder dealText(String money) {
        String str = money + " 元";
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF9000);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text inserted at either
        // edge of the amount.
        builder.setSpan(redSpan, 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing, so it is not left attached to the
        // destroyed activity's window.
        super.onDestroy();
        if (cpd != null) {
            if (cpd.isShowing()) {
                cpd.dismiss();
            }
        }
    }
}
