/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here; nothing is ever
 * paid): an answer from the WeChat app. errCode 0 = done, ERR_USER_CANCEL = cancelled.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;

    /** Kind of request answered (5 = payment). */
    public abstract int getType();
}
