/*
 * Static request builders for the "UserV2" controller. Each method fills a ServerParams with the
 * controller name, an action string and its arguments, sometimes switches it to Post, and passes
 * it with the caller's handler, the context and a Gson TypeToken to ServerUtil.request. Replies
 * arrive only through the handler. Four methods share the "SetProfile" action and differ only in
 * how they build its "field"/"value" pairs. The three methods that take triggerSync pass it to the
 * request overload with a trailing boolean, and the rest use the shorter overload.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.customview.ServerParamEditText;
import com.telvelin.cecommon.data.AppInfos;
import com.telvelin.cecommon.data.CommonResult;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.InterceptItem;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.data.ProfileWithBodyShows;
import com.telvelin.cecommon.data.SearchFilter;
import com.telvelin.cecommon.data.SearchResult;
import com.telvelin.cecommon.data.UploadToken;
import com.telvelin.cecommon.data.UserV2_Login2;
import com.telvelin.cecommon.data.UserV2_Register;

import java.util.List;

public class ServerUtil_UserV2 {
    /**
     * Controller name shared by every action below, including the four "SetProfile" variants.
     */
    private static final String c_Controller = "UserV2";

    /**
     * Sends gender under "Gender" and age under "Age", both with capitalised keys. The
     * CoreEnums.Gender value is handed to ServerParams.add as is.
     */
    public static void Register(CoreEnums.Gender gender,
                                int age,
                                float latitude,
                                float longitude,
                                IServerRequestHandler<UserV2_Register> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Register")
        .add("Gender", gender)
        .add("Age", age);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<UserV2_Register>(){}
        );
    }

    /**
     * Id and Password go out under capitalised keys that match the parameter names, and the reply
     * is parsed as UserV2_Login2.
     */
    public static void Login2(long Id,
                              String Password,
                              IServerRequestHandler<UserV2_Login2> handlerRequestSuccess,
                              Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Login2")
        .add("Id", Id)
        .add("Password", Password);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<UserV2_Login2>(){}
        );
    }

    /**
     * Sends no arguments and expects a single Member back.
     */
    public static void Profiles(IServerRequestHandler<Member> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Profiles");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>(){}
        );
    }

    /**
     * Sends userId and expects a single Member back.
     */
    public static void ViewProfile(long userId,
                                   IServerRequestHandler<Member> handlerRequestSuccess,
                                   Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("ViewProfile")
        .add("userId", userId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>(){}
        );
    }

    /**
     * reasonId is sent as a plain int with userId. Its meaning is defined outside this class.
     */
    public static void Disclose(long userId,
                                int reasonId,
                                IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Disclose")
        .add("userId", userId)
        .add("reasonId", reasonId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Same userId key as ViewProfile, but the reply is parsed as ProfileWithBodyShows instead of
     * Member.
     */
    public static void ViewProfileWithBodyShows(long userId,
                                                IServerRequestHandler<ProfileWithBodyShows> handlerRequestSuccess,
                                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("ViewProfileWithBodyShows")
        .add("userId", userId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ProfileWithBodyShows>(){}
        );
    }

    /**
     * The page size is fixed at 99 through "count", so callers choose only the page. The keys here
     * are lower-case, while HomeUserList sends "Page" and "Count"; each is sent as written.
     */
    public static void Home(int page,
                            IServerRequestHandler<List<SearchResult>> handlerRequestSuccess,
                            Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Home")
        .add("page", page)
        .add("count", 99);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<SearchResult>>(){}
        );
    }

    /**
     * Uses the same fixed count of 99 as Home, but with capitalised keys and a reply of Member
     * list instead of SearchResult list.
     */
    public static void HomeUserList(int page,
                                    IServerRequestHandler<List<Member>> handlerRequestSuccess,
                                    Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("HomeUserList")
        .add("Page", page)
        .add("Count", 99);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<Member>>(){}
        );
    }

    /**
     * Sends the target under the key "toUserId", whereas HeartMove and Denounce send their target
     * as "userId".
     */
    public static void SayHi(long toUserId,
                             IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                             Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SayHi")
        .add("toUserId", toUserId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Sends userId only and expects an EmptyResult.
     */
    public static void InviteRecording(long userId,
                                       IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                       Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("InviteRecording")
        .add("userId", userId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * contentMD5 is taken as a ready-made string from the caller, and no hashing happens here.
     * objectType and toUserId go with it, and triggerSync is passed straight to
     * ServerUtil.request.
     */
    public static void GetObjectUploadToken(String contentMD5,
                                            CoreEnums.CloudObjectType objectType,
                                            long toUserId,
                                            IServerRequestHandler<UploadToken> handlerRequestSuccess,
                                            Context contextToShowLoadingDialog,
                                            boolean triggerSync) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("GetObjectUploadToken")
        .add("contentMD5", contentMD5)
        .add("objectType", objectType)
        .add("toUserId", toUserId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<UploadToken>(){},
            triggerSync
        );
    }

    /**
     * Sends an object id and its CoreEnums.CloudObjectType and expects a Member back. Nothing here
     * ties this call to GetObjectUploadToken; any ordering between them is up to the caller.
     */
    public static void SetOrAddObject(String objectId,
                                      CoreEnums.CloudObjectType objectType,
                                      IServerRequestHandler<Member> handlerRequestSuccess,
                                      Context contextToShowLoadingDialog,
                                      boolean triggerSync) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetOrAddObject")
        .add("objectId", objectId)
        .add("objectType", objectType);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>(){},
            triggerSync
        );
    }

    /**
     * Sends no arguments and forwards triggerSync to the longer request overload.
     */
    public static void MyVipInfo(IServerRequestHandler<MyVipInfo> handlerRequestSuccess,
                                 Context contextToShowLoadingDialog,
                                 boolean triggerSync) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("MyVipInfo");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<MyVipInfo>(){},
            triggerSync
        );
    }

    /**
     * Sends userId and page, so one call returns one page of PrivatePhoto for that user.
     */
    public static void PrivatePhotosList(long userId,
                                         int page,
                                         IServerRequestHandler<List<PrivatePhoto>> handlerRequestSuccess,
                                         Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("PrivatePhotosList")
        .add("userId", userId)
        .add("page", page);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<PrivatePhoto>>(){}
        );
    }

    /**
     * Both passwords are added exactly as given, and the reply is parsed as CommonResult.
     */
    public static void ModifyPassword(String oldPassword,
                                      String newPassword,
                                      IServerRequestHandler<CommonResult> handlerRequestSuccess,
                                      Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("ModifyPassword")
        .add("oldPassword", oldPassword)
        .add("newPassword", newPassword);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<CommonResult>(){}
        );
    }

    /**
     * Sends userId and message by Post.
     */
    public static void ReportBuyFail(long userId,
                                     String message,
                                     IServerRequestHandler<List<PrivatePhoto>> handlerRequestSuccess,
                                     Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("ReportBuyFail")
        .add("userId", userId)
        .add("message", message)
        .setMethod(ServerParams.Method.Post);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<PrivatePhoto>>(){}
        );
    }

    /**
     * Adds a "field" entry with the server name and then a "value" entry only for edit texts whose
     * isChanged() is true, so the pairs stay interleaved in list order. For example, changed
     * fields A and B give field=A, value=a, field=B, value=b. When nothing changed or the list is
     * empty, no request is made and the handler is never called. A null list throws
     * NullPointerException in the for-each.
     */
    public static boolean SetProfile(List<ServerParamEditText> editTextList,
                                     IServerRequestHandler<Member> handlerRequestSuccess,
                                     Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetProfile")
        .setMethod(ServerParams.Method.Post);

        boolean changed = false;

        for (ServerParamEditText spet : editTextList) {
            if (spet.isChanged()) {
                params.add("field", spet.getServerParamName());
                params.add("value", spet.getValue());
                changed = true;
            }
        }

        // Only send a request when at least one field was changed
        if (changed) {
            ServerUtil.request(
                params,
                handlerRequestSuccess,
                contextToShowLoadingDialog,
                new TypeToken<Member>() {}
            );
        }

        // Returned even when no request was started, so the caller knows whether to expect the
        // handler to be involved at all.
        return changed;
    }

    /**
     * Sends all labels as one field named "labels" whose value joins them with ";". For example,
     * ["a", "b"] builds "a;b;", and the trim below leaves "a;b". An empty list leaves "" and still
     * sends the request with an empty value.
     */
    public static void SetProfileLabel(List<String> labels,
                                       IServerRequestHandler<Member> handlerRequestSuccess,
                                       Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetProfile")
        .setMethod(ServerParams.Method.Post);

        params.add("field", "labels");

        StringBuilder sb = new StringBuilder();

        for (String label : labels) {
            sb.append(label);
            sb.append(";");
        }

        // Drop the trailing separator
        String value = sb.toString();
        // The length check avoids calling substring(0, -1), which would throw when no labels were
        // appended.
        if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);
        }

        params.add("value", value);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>() {}
        );
    }

    /**
     * Sends one field/value pair read from the item's serverParamName and value fields. Unlike
     * SetProfile, it has no change check and always sends.
     */
    public static void setProfile(InterceptItem interceptItem,
                                  IServerRequestHandler<Member> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetProfile")
        .setMethod(ServerParams.Method.Post);

        params.add("field", interceptItem.serverParamName);
        params.add("value", interceptItem.value);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>() {}
        );
    }

    /**
     * Same single pair as the InterceptItem overload, with the name and value passed in directly.
     */
    public static void setProfile(String serverParamName, String value,
                                  IServerRequestHandler<Member> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetProfile")
        .setMethod(ServerParams.Method.Post);

        params.add("field", serverParamName);
        params.add("value", value);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<Member>() {}
        );
    }

    /**
     * Of the filter, only filter.Province is added, and the request goes by Post.
     */
    public static void SetSearchFilter(SearchFilter filter,
                                       IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                       Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("SetSearchFilter")
        .add("Province", filter.Province)
        .setMethod(ServerParams.Method.Post);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Uses the same fixed count of 99 as Home, but switches the request to Post.
     */
    public static void HeartMoveList(int page,
                                     IServerRequestHandler<List<Member>> handlerRequestSuccess,
                                     Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("HeartMoveList")
        .add("page", page)
        .add("count", 99)
        .setMethod(ServerParams.Method.Post);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<Member>>(){}
        );
    }

    /**
     * The toUserId parameter is sent under the key "userId".
     */
    public static void HeartMove(long toUserId,
                                 IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                 Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("HeartMove")
        .add("userId", toUserId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * As in HeartMove, toUserId goes out under "userId".
     */
    public static void Denounce(long toUserId,
                                IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("Denounce")
        .add("userId", toUserId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * userCount is sent as given, and the reply is a list of Member.
     */
    public static void RecommendUsersForBatchSayHi(int userCount,
                                                   IServerRequestHandler<List<Member>> handlerRequestSuccess,
                                                   Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("RecommendUsersForBatchSayHi")
        .add("userCount", userCount);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<Member>>(){}
        );
    }

    /**
     * Sends only userCount, with the same key as RecommendUsersForBatchSayHi, and passes no user
     * ids.
     */
    public static void BatchSayHi(int userCount,
                                  IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                  Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("BatchSayHi")
        .add("userCount", userCount);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Sends photoId only and expects an EmptyResult.
     */
    public static void DeletePrivatePhoto(long photoId,
                                          IServerRequestHandler<ServerUtil.EmptyResult> handlerRequestSuccess,
                                          Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("DeletePrivatePhoto")
        .add("photoId", photoId);

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<ServerUtil.EmptyResult>(){}
        );
    }

    /**
     * Sends no arguments and parses the reply as a list of Member.
     */
    public static void MayInterest(IServerRequestHandler<List<Member>> handlerRequestSuccess,
                                   Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("MayInterest");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<List<Member>>(){}
        );
    }

    /**
     * Sends no arguments and parses the reply as an AppInfos object.
     */
    public static void AppInfos(IServerRequestHandler<AppInfos> handlerRequestSuccess,
                                Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("AppInfos");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<AppInfos>(){}
        );
    }

}
