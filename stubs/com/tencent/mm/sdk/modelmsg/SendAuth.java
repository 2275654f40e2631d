/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (not served by any
 * registry): sign-in with WeChat (type 1); the answer carries the sign-in code ("wx_resp_code").
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Holds the sign-in request and its answer, both type 1. Each writes its scope or code, plus its
 * state, after the base Bundle extras, and Resp.fromBundle reads them back.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_req_scope", scope);
            bundle.putString("wx_req_state", state);
        }
    }

    public static class Resp extends BaseResp {

        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_resp_code", code);
            bundle.putString("wx_resp_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wx_resp_code");
            state = bundle.getString("wx_resp_state");
        }
    }
}
