/*
 * Receives one payment's outcome: success with its result map, an error, a cancel, or still
 * processing.
 */
package com.neusoft.commpay.sdklib.api;

import java.util.Map;

/**
 * 统一支付结果回调
 */
public interface CommPayAgent {

    void onSuccess(Map<String, String> result);

    void onError(String error);

    void onCancel();

    void onDealing();
}
