/*
 * Plain holder for the nine text fields of a signed ICBC pay request. Every value is stored
 * exactly as set: nothing here parses the amount, checks the certificate or signature, or supplies
 * defaults, so any field left unset stays null.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 工行支付信息: the signed request for the ICBC pay SDK.
 */
public class ICBCQueryDto {
    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merCert;
    private String merSignMsg;
    private String merName;
    /**
     * Text, not a number; no format, unit or sign is enforced here.
     */
    private String payAmount;
    /**
     * The getter and setter keep the capital ID spelling, matching the field name.
     */
    private String merID;
    /**
     * Set independently of merID and interfaceName; nothing here ties their values together.
     */
    private String appId;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public String getTranData() {
        return tranData;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public String getMerCert() {
        return merCert;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }

    public String getMerSignMsg() {
        return merSignMsg;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getMerID() {
        return merID;
    }

    public void setMerID(String merID) {
        this.merID = merID;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
