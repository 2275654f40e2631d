/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (billing; not served by any
 * registry): the WeChat app's answer to a PayReq (type 5; errCode 0 paid, -1 failed, -2 cancelled).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
