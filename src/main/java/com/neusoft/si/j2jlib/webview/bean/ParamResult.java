package com.neusoft.si.j2jlib.webview.bean;

/**
 * 页面消息的参数: the JSON {"param": "..."} a page sends with a message.
 */
public class ParamResult {
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
