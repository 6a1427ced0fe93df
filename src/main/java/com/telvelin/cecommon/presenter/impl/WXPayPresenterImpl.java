/*
 * Pays through WeChat. The constructor calls initialize, which creates and registers the IWXAPI.
 * purchase first checks that WeChat is installed and supports the API; otherwise it shows a toast.
 * It then asks the server through WeiChatPayUtil.createOrder for a prepay order. On success it
 * stores the order number and product id and copies the order's signing fields into a PayReq sent
 * to WeChat; on failure it only logs.
 */
package com.telvelin.cecommon.presenter.impl;

import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.WeiChatCreateOrder;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.WeiChatPayUtil;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;

public class WXPayPresenterImpl implements PayPresenter
{
    public static final String c_WXPayNotUseBroadcast = "com.telvelin.ceversionf.WXPayNotUse";
    private static final String TAG = WXPayPresenterImpl.class.getSimpleName();
    private BaseActivity activity;
    private IWXAPI api;

    public WXPayPresenterImpl(BaseActivity activity)
    {
        this.activity = activity;
        initialize();
    }

    @Override
    public void purchase(final String productId)
    {
        // A null api skips the install check, and the success callback then creates and registers
        // one before sending.
        if (null == api || (api.isWXAppInstalled() && api.isWXAppSupportAPI()))
        {
            WeiChatPayUtil.createOrder(productId, MyProfileUtil.myId(), new IServerRequestHandler<WeiChatCreateOrder>()
            {
                @Override
                public void success(WeiChatCreateOrder data)
                {
                    if (null == api)
                    {
                        api = WXAPIFactory.createWXAPI(activity, null);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                    }

                    // Both values are saved before sendReq, so they are already in storage when
                    // WeChat takes over the payment.
                    CEStorage.inst().setOrderNo(data.orderNO);
                    CEStorage.inst().setProductId(productId);

                    // Fields are copied one to one from the server's order, with package_ going to
                    // packageValue.
                    PayReq request = new PayReq();
                    request.appId = data.appid;
                    request.partnerId = data.partnerid;
                    request.prepayId = data.prepayid;
                    request.packageValue = data.package_;
                    request.nonceStr = data.noncestr;
                    request.timeStamp = data.timestamp;
                    request.sign = data.sign;
                    api.sendReq(request);
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e)
                {
                    // Only logged: the user sees no message when ordering fails.
                    Log.d(TAG, "微信统一下单失败" + e);
                }
            }, activity);
        }
        else
        {
            // Shown when WeChat is missing or does not support the payment API.
            Toast.makeText(this.activity, R.string.check_weixin_usable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initialize()
    {
        // Same creation and registration as the lazy path in purchase's success callback.
        api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
