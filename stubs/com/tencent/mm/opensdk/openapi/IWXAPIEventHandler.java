/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here): receives the
 * requests and answers IWXAPI.handleIntent finds in an intent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
