/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here): a message from or
 * to WeChat, carrying one media object.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
