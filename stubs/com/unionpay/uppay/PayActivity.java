/*
 * Stand-in for the UnionPay payment screen (com.unionpay.uppay.PayActivity), written for this
 * project: nothing can be paid here, so it finishes at once and answers the Activity that started it
 * (UPPayAssistEx, request code 10) with the extra "pay_result" = "cancel". It must be declared in
 * the app's manifest.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    public static final String EXTRA_PAY_RESULT = "pay_result";
    public static final String RESULT_CANCEL = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, RESULT_CANCEL);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
