/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (not served by any
 * registry): sharing a message to a WeChat chat or to the moments timeline (type 2).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_req_scene", scene);
            if (message != null) {
                bundle.putString("wx_req_title", message.title);
                bundle.putString("wx_req_description", message.description);
                bundle.putByteArray("wx_req_thumb", message.thumbData);
            }
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
