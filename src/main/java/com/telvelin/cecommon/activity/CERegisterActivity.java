/*
 * Base for registration screens: registerServer sends gender and age to the server and, on
 * success, sets up local state for the new account before handing navigation to the subclass. It
 * first deletes stored loved data, the object cache, shared preferences and databases and resets
 * CEStorage. Only then does it write the new id, password, profile and area, so these values are
 * stored after the wipe. Last, it reloads message storage, starts a separate request for reply
 * alert info and calls goMainActivity without waiting for that request.
 */
package com.telvelin.cecommon.activity;

import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.ReplyMsgAlertInfo;
import com.telvelin.cecommon.data.UserV2_Register;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.DataCleanUtil;
import com.telvelin.cecommon.utils.StringUtil;

public abstract class CERegisterActivity extends BaseActivity {

    protected static final String TAG = CERegisterActivity.class.getSimpleName();

    protected void registerServer(CoreEnums.Gender gender, int age) {
        ServerUtil_UserV2.Register(gender, age, 0, 0, new IServerRequestHandler<UserV2_Register>() {
            @Override
            public void success(UserV2_Register data) {
                Log.d(TAG, "register success ：" + data);
                CEStorage.inst().clearLovedDataFile();

                DataCleanUtil.cleanApplicationData(CERegisterActivity.this, CacheObject.getObjectCacheDir());
                DataCleanUtil.cleanSharedPreference(CERegisterActivity.this);
                DataCleanUtil.cleanDatabases(CERegisterActivity.this);

                CEStorage.inst().resetData();
                CEStorage.inst().setUserId(data.id);
                CEStorage.inst().setPassword(data.password);
                CEStorage.inst().setProfile(data.Member);
                CEStorage.inst().setArea(data.Area);
                CEConfig.saveForUser(data.id);
                // Cleared here; the settings screen sets this flag to true when the user confirms
                // logging out.
                CEStorage.inst().setExitLogin(false);
                CEStorage.inst().setIsModifyProfile(false);
                MessageStorage.inst().reload();

                // Asynchronous; goMainActivity runs right after without waiting, and the alert
                // info is stored whenever it arrives.
                replyAlertInfo();
                goMainActivity(data);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
                // Failure is only logged; nothing is stored and no navigation happens.
                Log.d(TAG, StringUtil.getMessage(ex));
            }
        }, this);
    }

    public void replyAlertInfo() {
        ServerUtil_MessageV2.ReplyMsgAlertInfo(new IServerRequestHandler<ReplyMsgAlertInfo>() {
            @Override
            public void success(ReplyMsgAlertInfo data) {
                CEStorage.inst().setReplyMsgAlertInfo(data);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception ex) {
                Log.d(TAG, "load reply msg alert info is fail" + ex.getMessage());
            }
        }, null);
    }

    /**
     * Subclass hook that opens the main screen with the registration result.
     */
    protected abstract void goMainActivity(UserV2_Register data);
}
