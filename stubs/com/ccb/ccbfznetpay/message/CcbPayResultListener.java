/*
 * Stand-in for the CCB (China Construction Bank) payment SDK, written for this project: told how
 * a payment ended. With this stand-in it is always onFailed.
 */
package com.ccb.ccbfznetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> data);

    void onFailed(String error);
}
