/*
 * Stand-in for the Alipay payment SDK, written for this project: there is no Alipay here, so
 * every payment ends unpaid, as cancelled by the user. pay() answers at once (callers run it off the
 * main thread, which stays fine) with a result in the SDK's text form, which the app's PayResult
 * parses: resultStatus={6001};memo={...};result={}  (6001 = cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED_STATUS = "6001";

    public PayTask(Activity activity) {
        // Nothing is shown: there is no payment screen to open.
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + CANCELLED_STATUS + "};memo={用户取消（此版本不含支付宝支付）};result={}";
    }
}
