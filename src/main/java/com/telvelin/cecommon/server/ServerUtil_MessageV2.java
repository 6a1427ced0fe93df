/*
 * Request builders for the "MessageV2" controller. Each method packs its arguments into a
 * ServerParams under fixed key names and calls ServerUtil.request with the caller's handler, the
 * context and a TypeToken for the reply. GetChatUserInfos and Send each have a Sync twin that
 * sends the same action and keys but uses the request overload with a trailing false argument. The
 * two members of each pair differ in nothing else, so edits to keys or actions must be made to
 * both.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.ReplyMsgAlertInfo;
import com.telvelin.cecommon.data.RichMessage;

import java.util.List;

public class ServerUtil_MessageV2 {
    private static final String c_Controller = "MessageV2";

    /**
     * messageIdAfter is the only value sent, and no count is added, so the caller fixes only where
     * the list starts.
     */
    public static void MyReceived(long messageIdAfter,
                                  IServerRequestHandler<List<RichMessage>> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("MyReceived")
        .add("messageIdAfter", messageIdAfter);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<RichMessage>>(){}
        );
    }

    /**
     * The whole List<Long> goes into a single add call under the key "id"; how the ids are encoded
     * in the request is left to ServerParams.add.
     */
    public static void GetChatUserInfos(List<Long> ids,
                                        IServerRequestHandler<List<ChatUserInfo>> handlerRequestSuccess,
                                        Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GetChatUserInfos")
        .add("id", ids);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<ChatUserInfo>>(){}
        );
    }

    /**
     * Same action "GetChatUserInfos" and same "id" key as GetChatUserInfos. The only difference is
     * the extra false passed to ServerUtil.request.
     */
    public static void GetChatUserInfosSync(List<Long> ids,
                                            IServerRequestHandler<List<ChatUserInfo>> handlerRequestSuccess,
                                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GetChatUserInfos")
        .add("id", ids);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<ChatUserInfo>>(){},
            false
        );
    }

    /**
     * contentType is passed as the CoreEnums.MessageContentType value itself, and ServerParams.add
     * turns it into a request value.
     */
    public static void Send(long toUserId,
                            String content,
                            CoreEnums.MessageContentType contentType,
                            IServerRequestHandler<MessageV2_Send> handlerRequestSuccess,
                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Send")
        .add("toUserId", toUserId)
        .add("content", content)
        .add("contentType", contentType);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<MessageV2_Send>(){}
        );
    }

    /**
     * Copy of Send apart from the trailing false passed to ServerUtil.request.
     */
    public static void SendSync(long toUserId,
                                String content,
                                CoreEnums.MessageContentType contentType,
                                IServerRequestHandler<MessageV2_Send> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Send")
        .add("toUserId", toUserId)
        .add("content", content)
        .add("contentType", contentType);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<MessageV2_Send>(){},
            false
        );
    }

    /**
     * Sends no arguments and parses the reply as a single ReplyMsgAlertInfo.
     */
    public static void ReplyMsgAlertInfo(IServerRequestHandler<ReplyMsgAlertInfo> handlerRequestSuccess,
                                         Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("ReplyMsgAlertInfo");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ReplyMsgAlertInfo>(){}
        );
    }

    /**
     * Reply of Send and SendSync. MessageId is a primitive long, so when the reply lacks the field
     * Gson leaves it at 0 rather than null.
     */
    public static class MessageV2_Send {
        public long MessageId;
    }
}
