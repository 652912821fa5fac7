/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here; nothing is ever
 * paid): the link to the WeChat app, made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Always false here: there is no WeChat app. */
    boolean isWXAppInstalled();

    /** Always false here: nothing is sent. */
    boolean sendReq(BaseReq req);

    /** Passes an answer found in the intent to the handler; see WXAPIFactory. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
