/*
 * Entry point of the payment SDK: run keeps the caller's agent in a static field and the order
 * parameters in the Configuration singleton, then starts CommPayEntryActivity; getAgent returns
 * the stored agent.
 */
package com.neusoft.commpay.sdklib.api;

import android.content.Context;
import android.content.Intent;

import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.pay.busi.activity.CommPayEntryActivity;

public class CommPayManager {

    /**
     * 全局持有的服务代理.(异步)
     */
    private static CommPayAgent staticAgent;

    private CommPayManager() {
    }

    /**
     * 唯一入口函数.保存参数并启动统一下单页面
     *
     * @param cxt   上下文对象
     * @param agent 对应此次请求的处理块
     * @param param 下单参数
     */
    public static void run(Context cxt, CommPayAgent agent, CommPayParam param) {
        // A null context or agent makes run do nothing, so the previous agent and param stay in
        // place.
        if (cxt == null || agent == null) {
            return;
        }
        staticAgent = agent;
        Configuration.getInstance().setCommPayParam(param);
        Intent intent = new Intent(cxt, CommPayEntryActivity.class);
        // NEW_TASK lets a context that is not an Activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    /**
     * 获取当前请求对应的回调代理
     */
    public static CommPayAgent getAgent() {
        return staticAgent;
    }
}
