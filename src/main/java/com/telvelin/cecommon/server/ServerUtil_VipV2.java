/*
 * Request builders for the "VipV2" controller covering two price lookups and one purchase call.
 * Each method builds a ServerParams from the controller name, an action and any arguments, then
 * hands it to ServerUtil.request along with the caller's handler, the context and a TypeToken that
 * fixes how the reply is parsed.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.data.CoinsPrice;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.VipPrice;

import java.util.List;
import java.util.Map;

public class ServerUtil_VipV2 {
    private static final String c_Controller = "VipV2";

    /**
     * The reply is parsed as a Map from String to VipPrice, so the JSON reply must be an object
     * whose member names become the map keys.
     */
    public static void Price(IServerRequestHandler<Map<String, VipPrice>> handlerRequestSuccess,
                             Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Price");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Map<String, VipPrice>>(){}
        );
    }

    /**
     * Passes productId, iabOrderId and payLoad through unchanged, and the reply is parsed as
     * Member.MemberWithNotice.
     */
    public static void IabBuyProduct(String productId,
                                     String iabOrderId,
                                     String payLoad,
                                     IServerRequestHandler<Member.MemberWithNotice> handlerRequestSuccess,
                                     Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("IabBuyProduct")
        .add("productId", productId)
        .add("iabOrderId", iabOrderId)
        .add("payLoad", payLoad);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member.MemberWithNotice>(){}
        );
    }

    /**
     * Sends no arguments and parses the reply as a list of CoinsPrice.
     */
    public static void CoinsPriceList(IServerRequestHandler<List<CoinsPrice>> handlerRequestSuccess,
                                      Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("CoinsPriceList");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<CoinsPrice>>(){}
        );
    }

}
