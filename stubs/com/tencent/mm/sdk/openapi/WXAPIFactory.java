// Stand-in for the old WeChat SDK's factory: no WeChat app can be reached, so every call answers unpaid (false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = WXAPIFactory.class.getSimpleName();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(PayReq request) {
                Log.d(TAG, "no WeChat app to pay order " + request.prepayId);
                return false;
            }
        };
    }
}
