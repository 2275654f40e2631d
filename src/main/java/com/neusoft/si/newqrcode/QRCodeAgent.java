package com.neusoft.si.newqrcode;

/**
 * 扫码结果回调
 */
public interface QRCodeAgent {

    /**
     * The scanned text.
     */
    void onSuccess(String result);

    /**
     * Cancelled, or no scanner app to scan with.
     */
    void onFailed(String message);
}
