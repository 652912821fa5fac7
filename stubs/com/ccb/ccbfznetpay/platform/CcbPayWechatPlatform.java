/*
 * Stand-in for the CCB (China Construction Bank) WeChat payment SDK, written for this project:
 * there is no CCB or WeChat app here, so pay() pays nothing and tells the listener onFailed with a
 * message (on the Activity's main thread when an Activity is set, else on the calling thread).
 */
package com.ccb.ccbfznetpay.platform;

import android.app.Activity;

import com.ccb.ccbfznetpay.message.CcbPayResultListener;

public class CcbPayWechatPlatform {
    public static final String FAILED_MESSAGE = "CCB WeChat payment is not available in this build";

    private final Activity activity;
    private final CcbPayResultListener listener;
    private final String params;

    private CcbPayWechatPlatform(Builder builder) {
        this.activity = builder.activity;
        this.listener = builder.listener;
        this.params = builder.params;
    }

    public String getParams() {
        return params;
    }

    public void pay() {
        if (listener == null) {
            return;
        }
        Runnable failed = new Runnable() {
            @Override
            public void run() {
                listener.onFailed(FAILED_MESSAGE);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(failed);
        } else {
            failed.run();
        }
    }

    public static class Builder {
        private Activity activity;
        private CcbPayResultListener listener;
        private String params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public CcbPayWechatPlatform build() {
            return new CcbPayWechatPlatform(this);
        }
    }
}
