/*
 * Static wrappers that each turn one call into a request for the "BodyShow" controller. Every
 * method builds a ServerParams from the controller name, an action string and that call's
 * arguments as named values. It then hands the params to ServerUtil.request with the caller's
 * handler, the context and a Gson TypeToken for the expected reply. Nothing is kept between calls,
 * so the methods can be called in any order, and results reach the caller only through the
 * handler.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.BodyShowComment;

import java.util.List;

public class ServerUtil_BodyShow {
    /**
     * Controller name used by every action in this class, so changing it retargets all of them at
     * once.
     */
    private static final String c_Controller = "BodyShow";

    /**
     * Requests one page of the list under the key "Page" with a capital P, while GetComment and
     * BodyShowList send "page". Each key string is sent exactly as written, so keep every action's
     * spelling rather than unifying them.
     */
    public static void Home(int page,
                            IServerRequestHandler<List<BodyShow>> handlerRequestSuccess,
                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Home")
        .add("Page", page);

        // The empty anonymous subclass {} on the TypeToken keeps the full generic type
        // List<BodyShow> at run time despite erasure, so Gson can build BodyShow objects instead
        // of raw maps. The same pattern is used in every request below.
        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<BodyShow>>(){}
        );
    }

    /**
     * Sends the id under "bodyshowId" with a lower-case s and expects a list of LoveResult back.
     */
    public static void Love(long bodyshowId,
                            IServerRequestHandler<List<LoveResult>> handlerRequestSuccess,
                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Love")
        .add("bodyshowId", bodyshowId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<LoveResult>>(){}
        );
    }

    /**
     * Sends both the body show id and the page number, so one call covers one page of comments for
     * one body show.
     */
    public static void GetComment(long bodyshowId,
                                  int page,
                                  IServerRequestHandler<List<BodyShowComment>> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GetComment")
        .add("bodyshowId", bodyshowId)
        .add("page", page);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<BodyShowComment>>(){}
        );
    }

    /**
     * The reply is typed as ServerUtil.EmptyResult, so the handler gets no data fields from this
     * call.
     */
    public static void PostComment(long bodyshowId,
                                   String content,
                                   IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                   Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("PostComment")
        .add("bodyshowId", bodyshowId)
        .add("content", content);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * photoUrl and recordingUrl are added as plain string values, not as file content. This is the
     * only method here that uses the request overload with a trailing boolean, and it passes
     * triggerSync through unchanged.
     */
    public static void AddBodyShow(String title,
                                   String content,
                                   String photoUrl,
                                   String recordingUrl,
                                   IServerRequestHandler<List<BodyShow>> handlerRequestSuccess,
                                   Context contextToShowLoadingDialog,
                                   boolean triggerSync) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("AddBodyShow")
        .add("title", title)
        .add("content", content)
        .add("photoUrl", photoUrl)
        .add("recordingUrl", recordingUrl);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<BodyShow>>(){},
            triggerSync
        );
    }

    /**
     * Sends userId and page, pairing a user with one page of their list.
     */
    public static void BodyShowList(long userId,
                                    int page,
                                    IServerRequestHandler<List<BodyShow>> handlerRequestSuccess,
                                    Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("BodyShowList")
        .add("userId", userId)
        .add("page", page);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<BodyShow>>(){}
        );
    }

    /**
     * The key is "bodyShowId" with a capital S, unlike the "bodyshowId" sent by Love, GetComment
     * and PostComment. Keys go out verbatim, so do not align them without matching the receiving
     * side.
     */
    public static void Delete(long bodyShowId,
                              IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                              Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Delete")
        .add("bodyShowId", bodyShowId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Reply element for Love. LoveCount is a boxed Long, so Gson leaves it null when the reply
     * omits the field, and callers must check for null before unboxing.
     */
    public static class LoveResult {
        public Long LoveCount;
    }
}
