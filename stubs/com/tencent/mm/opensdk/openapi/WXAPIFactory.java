/*
 * Stand-in for the WeChat open SDK, written for this project (no WeChat here; nothing is ever
 * paid). The IWXAPI it makes says WeChat is not installed and sends nothing. handleIntent only
 * knows intents that carry this stand-in's own extras - EXTRA_RESP_TYPE (int, e.g. 5 = payment),
 * EXTRA_ERR_CODE (int) and EXTRA_ERR_STR (String) - which a host (e.g. a test) may put in the
 * intent that opens the app's WeChat entry screen; such an intent is passed to the handler's onResp.
 * Any other intent is not handled (false).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {
    public static final String EXTRA_RESP_TYPE = "wx_stand_in_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    public static final String EXTRA_ERR_STR = "wx_stand_in_err_str";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    private static final class Resp extends BaseResp {
        private final int type;

        Resp(int type, int errCode, String errStr) {
            this.type = type;
            this.errCode = errCode;
            this.errStr = errStr;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            handler.onResp(new Resp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
                    intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL),
                    intent.getStringExtra(EXTRA_ERR_STR)));
            return true;
        }
    }
}
