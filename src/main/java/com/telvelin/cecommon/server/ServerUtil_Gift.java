/*
 * Request builders for the "Gift" controller. Each static method fills a ServerParams with the
 * controller, an action and its arguments, then passes it with a handler, context and TypeToken to
 * ServerUtil.request. MyReceived, BodyShowReveived and UserReceived all return lists of
 * UserSendGift and share the afterSendId/count pair, differing only in the extra id they add. List
 * takes no arguments, and the two Give methods expect a GiftResult.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.data.Gift;
import com.telvelin.cecommon.data.GiftResult;
import com.telvelin.cecommon.data.UserSendGift;

import java.util.List;

public class ServerUtil_Gift {
    private static final String c_Controller = "Gift";

    /**
     * Pages by a starting id and a count rather than by a page number. afterSendId and count are
     * sent as given, so the caller decides both where the list starts and how long it is.
     */
    public static void MyReceived(long afterSendId,
                                  int count,
                                  IServerRequestHandler<List<UserSendGift>> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("MyReceived")
        .add("afterSendId", afterSendId)
        .add("count", count);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<UserSendGift>>(){}
        );
    }

    /**
     * The action string repeats the spelling "BodyShowReveived" exactly. That string is what goes
     * over the wire, so renaming the Java method must not change it.
     */
    public static void BodyShowReveived(long bodyShowId,
                                        long afterSendId,
                                        int count,
                                        IServerRequestHandler<List<UserSendGift>> handlerRequestSuccess,
                                        Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("BodyShowReveived")
        .add("bodyShowId", bodyShowId)
        .add("afterSendId", afterSendId)
        .add("count", count);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<UserSendGift>>(){}
        );
    }

    /**
     * Adds userId ahead of the same afterSendId/count pair used by MyReceived.
     */
    public static void UserReceived(long userId,
                                    long afterSendId,
                                    int count,
                                    IServerRequestHandler<List<UserSendGift>> handlerRequestSuccess,
                                    Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("UserReceived")
        .add("userId", userId)
        .add("afterSendId", afterSendId)
        .add("count", count);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<UserSendGift>>(){}
        );
    }

    /**
     * Sends no arguments, and the reply is parsed as a list of Gift.
     */
    public static void List(IServerRequestHandler<List<Gift>> handlerRequestSuccess,
                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("List");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<Gift>>(){}
        );
    }

    /**
     * The toUserId parameter is sent under the key "userId", not "toUserId". Keep that key when
     * editing.
     */
    public static void GiveToUser(long toUserId,
                                  long giftId,
                                  IServerRequestHandler<GiftResult> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GiveToUser")
        .add("userId", toUserId)
        .add("giftId", giftId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<GiftResult>(){}
        );
    }

    /**
     * Sends the body show id and the gift id, and parses the reply as GiftResult, just as
     * GiveToUser does.
     */
    public static void GiveToBodyShow(long bodyShowId,
                                      int giftId,
                                      IServerRequestHandler<GiftResult> handlerRequestSuccess,
                                      Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GiveToBodyShow")
        .add("bodyShowId", bodyShowId)
        .add("giftId", giftId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<GiftResult>(){}
        );
    }

}
