/*
 * Stand-in for the UnionPay payment SDK (UPPayAssistEx), written for this project: there is no
 * UnionPay plugin here, so every payment ends unpaid. installUPPayPlugin says no plugin (false);
 * startPay and startPayByJAR open the stand-in com.unionpay.uppay.PayActivity with
 * startActivityForResult(intent, REQUEST_CODE = 10) on the calling Activity, and it answers at once
 * with the extra "pay_result" = "cancel". The order (tn) and mode go along as extras.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public final class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    /** startPay / startPayByJAR: the pay screen was opened. */
    public static final int PAY_STARTED = 0;
    /** startPay / startPayByJAR: nothing opened (no Activity to answer to). */
    public static final int PAY_NOT_STARTED = -1;

    public static final String EXTRA_SP_ID = "spId";
    public static final String EXTRA_SYS_PROVIDER = "sysProvider";
    public static final String EXTRA_ORDER_INFO = "orderInfo";
    public static final String EXTRA_MODE = "mode";

    private UPPayAssistEx() {
    }

    /** No plugin is installed here, and none can be: always false. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return start(context, PayActivity.class, spId, sysProvider, orderInfo, mode);
    }

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        return start(activity, payActivity == null ? PayActivity.class : payActivity,
                spId, sysProvider, orderInfo, mode);
    }

    private static int start(Context context, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return PAY_NOT_STARTED;
        }
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra(EXTRA_SP_ID, spId);
        intent.putExtra(EXTRA_SYS_PROVIDER, sysProvider);
        intent.putExtra(EXTRA_ORDER_INFO, orderInfo);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PAY_STARTED;
    }
}
