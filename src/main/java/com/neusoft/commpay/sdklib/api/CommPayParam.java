package com.neusoft.commpay.sdklib.api;

/**
 * 统一下单参数: param is the order token the pay methods are fetched for.
 */
public class CommPayParam {
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
