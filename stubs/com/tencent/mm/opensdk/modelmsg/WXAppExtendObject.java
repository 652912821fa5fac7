/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here): app data carried by
 * a WXMediaMessage.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
