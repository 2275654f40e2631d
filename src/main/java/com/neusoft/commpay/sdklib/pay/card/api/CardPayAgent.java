/*
 * Callback a card payment reports to; CardPayManager holds the latest one statically.
 */
package com.neusoft.commpay.sdklib.pay.card.api;

import java.util.Map;

/**
 * 社保卡支付结果回调
 */
public interface CardPayAgent {

    void onSuccess(Map<String, String> result);

    void onDealing();

    void onCancel();

    void onError(String error);
}
