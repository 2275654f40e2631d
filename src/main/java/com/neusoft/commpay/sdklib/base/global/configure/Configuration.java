package com.neusoft.commpay.sdklib.base.global.configure;

import com.neusoft.commpay.sdklib.api.CommPayParam;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayParam;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK全局配置: the params of the running payments and the base URL of each server key.
 */
public class Configuration {

    private static final Configuration instance = new Configuration();

    private CommPayParam commPayParam;
    private CardPayParam cardPayParam;
    private final Map<String, String> baseUrls = new HashMap<>();

    private Configuration() {
    }

    public static Configuration getInstance() {
        return instance;
    }

    public CommPayParam getCommPayParam() {
        return commPayParam;
    }

    public void setCommPayParam(CommPayParam commPayParam) {
        this.commPayParam = commPayParam;
    }

    public CardPayParam getCardPayParam() {
        return cardPayParam;
    }

    public void setCardPayParam(CardPayParam cardPayParam) {
        this.cardPayParam = cardPayParam;
    }

    /**
     * @return the base URL of the server key, or null when it has none
     */
    public String getBaseUrl(String serverKey) {
        String url = baseUrls.get(serverKey);
        return url == null || url.isEmpty() ? null : url;
    }

    public void setBaseUrl(String serverKey, String baseUrl) {
        baseUrls.put(serverKey, baseUrl);
    }
}
