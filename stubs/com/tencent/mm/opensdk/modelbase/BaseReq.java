/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here; nothing is ever
 * paid): a request to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Kind of request (5 = payment). */
    public abstract int getType();
}
