/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.model.PayReq (billing; not served by any
 * registry): the signed ICBC pay request.
 */
package com.icbc.paysdk.model;

/**
 * Plain holder for the five string fields of a signed ICBC pay request, with no checks; ReqManager
 * copies each field into the ICBC app's intent extras.
 */
public class PayReq {

    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merCert;
    private String merSignMsg;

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
}
