/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject (not served by any
 * registry): a shared image file.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
