/*
 * Static entry point for the aggregated medical-insurance payment flow. run saves the auth token,
 * starts the entry screen in a new task and keeps the caller's agent in a static field. getAgent
 * returns that agent until cancel clears it or a later run replaces it.
 */
package com.neusoft.commpay.sdklib.conpayment.manager;

import android.content.Context;
import android.content.Intent;

import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.helper.PaymentTokenHelper;
import com.neusoft.commpay.sdklib.medicalinspay.activity.MedicalinsPayEntryActivity;

public class ConPaymentManager {

	/**
	 * 全局持有的服务代理.(异步)
	 */
	private static ConPaymentAgent staticAgent;

	private ConPaymentManager() {
	}

	/**
	 * 唯一入口函数.保存令牌并启动医保聚合支付入口页面
	 * 
	 * @param cxt
	 *            上下文对象
	 * @param agent
	 *            对应此次请求的处理块
	 * @param token
	 *            认证令牌
	 */
	public static void run(Context cxt, ConPaymentAgent agent, AuthToken token) {
		// A null context or agent returns at once, so the token is not saved and no screen starts.
		if (cxt == null || agent == null) {
			return;
		}
		PaymentTokenHelper.saveAuthToken(cxt, token);
		Intent intent = new Intent(cxt, MedicalinsPayEntryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
		staticAgent = agent;
	}

	/**
	 * 获取当前请求对应的回调代理
	 * 
	 * @return ConPaymentAgent实现类
	 */
	public static ConPaymentAgent getAgent() {
		return staticAgent;
	}

	/**
	 * 终止掉对应的服务
	 */
	public static void cancel() {
		staticAgent = null;
	}
}
