/*
 * Builds payment requests and passes each one to ServerUtil.request with the caller's handler,
 * loading context and a TypeToken naming the reply type. createOrder sends a fixed set of app and
 * device fields plus the caller's tag and user id, while orderStatus sends only the order number.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.data.OrderStatus;
import com.telvelin.cecommon.data.WeiChatCreateOrder;

/**
 * 微信
 */

public class WeiChatPayUtil {
    public static final String TAG = WeiChatPayUtil.class.getSimpleName();

    /**
     * 请求微信
     * @param pay_tag
     * @param userId
     * @param handler
     * @param showLoadingAt
     */
    public static void createOrder(String pay_tag, long userId, final IServerRequestHandler<WeiChatCreateOrder> handler,
                                        Context showLoadingAt) {
        WeiChatPayParams params = new WeiChatPayParams();
        // The user id goes out under the deviceID key as text via the long overload of add; the
        // pay_tag argument is sent as goods_tag, while the pay_tag key carries a fixed string.
        params.action("a", "createOrder")
                .add("os", "android")
                .add("app_tag","jiaoyou")
                .add("bundleID",DatingAppApplication.getAppContext().getPackageName())
                .add("appVersion", "1.0")
                .add("appBuild", 1)
                .add("payment","weixin")
                .add("tag","jiaoyou")
                .add("deviceID",userId)
                .add("goods_tag",pay_tag)
                .add("pay_tag", "leigua");
        ServerUtil.request(params, handler, showLoadingAt, new TypeToken<WeiChatCreateOrder>(){}, true);
    }

    public static void orderStatus(String orderNO,IServerRequestHandler<OrderStatus> handler,Context showloadingAt){
        WeiChatPayParams payParams=new WeiChatPayParams();
        payParams.action("a","orderStatus").add("orderNO",orderNO);
        ServerUtil.request(payParams,handler,showloadingAt,new TypeToken<OrderStatus>(){},true);
    }
}
