/*
 * Starts a card payment. It saves the agent in a static field and the parameters in the shared
 * Configuration, then opens CardPayActivity; a later getAgent call returns that same agent.
 */
package com.neusoft.commpay.sdklib.pay.card.api;

import android.content.Context;
import android.content.Intent;

import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.pay.card.activity.CardPayActivity;

public class CardPayManager {

    /**
     * 全局持有的服务代理.(异步)
     */
    private static CardPayAgent staticAgent;

    private CardPayManager() {
    }

    /**
     * 唯一入口函数.保存参数并启动社保卡支付页面
     *
     * @param cxt   上下文对象
     * @param agent 对应此次请求的处理块
     * @param param 支付参数(令牌与余额)
     */
    public static void run(Context cxt, CardPayAgent agent, CardPayParam param) {
        // Without a context or an agent, nothing starts and no callback is made.
        if (cxt == null || agent == null) {
            return;
        }
        // Each run replaces the previous agent, so getAgent returns the newest request's agent.
        staticAgent = agent;
        Configuration.getInstance().setCardPayParam(param);
        Intent intent = new Intent(cxt, CardPayActivity.class);
        // Required when cxt is not an Activity, for example an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null param still opens the screen, just without the cardBalance extra.
        if (param != null) {
            intent.putExtra("cardBalance", param.getBalance());
        }
        cxt.startActivity(intent);
    }

    /**
     * 获取当前请求对应的回调代理
     */
    public static CardPayAgent getAgent() {
        return staticAgent;
    }
}
