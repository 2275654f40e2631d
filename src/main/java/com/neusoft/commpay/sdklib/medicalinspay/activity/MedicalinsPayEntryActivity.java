/*
 * Runs the entry screen of aggregated medical-insurance payment. After the views are found, it
 * fetches the user's bound cards asynchronously behind a progress dialog. fixView then shows the
 * first social-security card and lists the bank cards. Click handlers open a QR scanner, whose
 * http results load in WebViewActivity, and open the bind-card, open-card or history pages there,
 * each with the saved auth token. siCardDtos, filled by fixView, decides which page the bind-card
 * row opens.
 */
package com.neusoft.commpay.sdklib.medicalinspay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.commpay.base.custom.actionbar.SiActionBar;
import com.neusoft.commpay.base.custom.ui.dialog.CustomPD;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.base.ui.activity.SiActivity;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.base.global.Constants;
import com.neusoft.commpay.sdklib.base.helper.PaymentTokenHelper;
import com.neusoft.commpay.sdklib.base.net.ISCallback;
import com.neusoft.commpay.sdklib.base.net.ISRestAdapter;
import com.neusoft.commpay.sdklib.medicalinspay.adapter.MedicalinsPayAdapter;
import com.neusoft.commpay.sdklib.medicalinspay.bean.BindCardDto;
import com.neusoft.commpay.sdklib.medicalinspay.bean.SiCardDto;
import com.neusoft.commpay.sdklib.pay.busi.interfaces.CommPayInterface;
import com.neusoft.si.newqrcode.QRCodeAgent;
import com.neusoft.si.newqrcode.QRCodeManager;

import java.util.List;

/**
 * 医保聚合支付入口
 */
public class MedicalinsPayEntryActivity extends SiActivity {

    /**
     * 扫 一扫按钮
     */
    private LinearLayout btnScan;

    /**
     * 添加银行卡
     */
    private LinearLayout ll_commsipay_bindcard;
    /**
     * 社保卡
     */
    private LinearLayout ll_commsipay_sicard;
    private LinearLayout ll_commsipay_history;

    /**
     * 银行卡列表
     */
    private ListView listMedicalinsPay;

    /**
     * Progress dialog shown while the card request runs; it is created in initView, so initView
     * must run before initData.
     */
    private CustomPD cpd;

    /**
     * Last successful card response; null until a request succeeds.
     */
    private BindCardDto bindCardDto;
    /**
     * Social-security cards from that response; while still null, a click on the bind-card row
     * opens the open-card page.
     */
    private List<SiCardDto> siCardDtos;
    private TextView tv_name;
    private TextView tv_cardno;

    /**
     * initView, initData and initEvent run in this order because the request and the listeners use
     * the dialog and views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_sipay_activity_medicalins_pay_entry);
        // actionbar
        SiActionBar.getHomeAndTextActionBar(getActionBar(), null, "医保聚合支付", "设置");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        btnScan = (LinearLayout) findViewById(R.id.ll_commsipay_sacn);
        ll_commsipay_bindcard = (LinearLayout) findViewById(R.id.ll_commsipay_bindcard);
        ll_commsipay_sicard = (LinearLayout) findViewById(R.id.ll_commsipay_sicard);
        ll_commsipay_history = (LinearLayout) findViewById(R.id.ll_commsipay_history);
        listMedicalinsPay = (ListView) findViewById(R.id.list_medicalins_pay);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_cardno = (TextView) findViewById(R.id.tv_cardno);
        cpd = new CustomPD(MedicalinsPayEntryActivity.this);
    }

    @Override
    public void initData() {
        // The REST client carries the saved HTTP access cookie, so the request is sent within the
        // saved session.
        CommPayInterface commPayInterface = new ISRestAdapter<CommPayInterface>(MedicalinsPayEntryActivity.this, "backend.example", CommPayInterface.class).setCookie(PaymentTokenHelper.loadHttpAccessCookie(MedicalinsPayEntryActivity.this)).create();
        // The guard keeps an already visible dialog from being shown again.
        if (!cpd.isShowing()) {
            cpd.show();
        }
        // Both callbacks hide the dialog, and only success stores the response and refreshes the
        // views.
        commPayInterface.getCards().enqueue(new ISCallback<BindCardDto>(MedicalinsPayEntryActivity.this, BindCardDto.class) {

            @Override
            public void onSuccess(int code, BindCardDto dto) {
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
                bindCardDto = dto;
                fixView();
            }

            @Override
            public void onFailure(NetErrorKind kind, String message) {
                // On failure the views and siCardDtos keep their previous state.
                if (cpd.isShowing()) {
                    cpd.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing while bindCardDto is null. With a non-empty social-security list, only the
     * first card's name and number are shown; a null or empty list hides that row. The bank cards
     * go to a new adapter, which treats a null list as empty.
     */
    private void fixView() {
        if (bindCardDto != null) {
            siCardDtos = bindCardDto.getSiCards();
            SiCardDto siCardDto = new SiCardDto();
            if (siCardDtos != null && siCardDtos.size() > 0) {
                ll_commsipay_sicard.setVisibility(View.VISIBLE);
                siCardDto = siCardDtos.get(0);
                tv_name.setText(siCardDto.getName());
                tv_cardno.setText(siCardDto.getCardNo());
            } else {
                ll_commsipay_sicard.setVisibility(View.GONE);
            }
            MedicalinsPayAdapter mAdapter = new MedicalinsPayAdapter(MedicalinsPayEntryActivity.this, bindCardDto.getBankCards());
            listMedicalinsPay.setAdapter(mAdapter);
        }
    }

    @Override
    public void initEvent() {
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动扫描页面
                QRCodeManager.run(MedicalinsPayEntryActivity.this, new QRCodeAgent() {
                    @Override
                    public void onSuccess(String result) {
                        // Results not starting with http are dropped; the rest are checked again
                        // against the prefixes in startActivityWithMoreToken.
                        if (!result.startsWith("http")) {
                            return;
                        }
                        WebViewActivity.startActivityWithMoreToken(MedicalinsPayEntryActivity.this, result, "聚合支付", PaymentTokenHelper.loadAuthToken(MedicalinsPayEntryActivity.this).getToken());
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
            }
        });

        ll_commsipay_bindcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With at least one social-security card loaded, the row opens the bind-bank-card
                // page, otherwise the open-social-security-card page.
                if (siCardDtos != null && siCardDtos.size() > 0) {
                    WebViewActivity.startActivityWithActionBar(MedicalinsPayEntryActivity.this, Constants.url_bind_card, "添加银行卡", PaymentTokenHelper.loadAuthToken(MedicalinsPayEntryActivity.this).getToken());
                } else {
                    WebViewActivity.startActivityWithActionBar(MedicalinsPayEntryActivity.this, Constants.url_open_sicard, "社保卡开通", PaymentTokenHelper.loadAuthToken(MedicalinsPayEntryActivity.this).getToken());
                }
            }
        });
        ll_commsipay_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The history page gets the same saved token as the other pages.
                WebViewActivity.startActivityWithActionBar(MedicalinsPayEntryActivity.this, Constants.url_history, "就医记录", PaymentTokenHelper.loadAuthToken(MedicalinsPayEntryActivity.this).getToken());
            }
        });

    }

}
