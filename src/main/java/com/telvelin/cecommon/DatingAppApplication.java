/*
 * Application entry point holding app-wide state: the single instance, the activity lifecycle
 * tracker, flags that screens share, and the pay way. onCreate installs a cookie store for server
 * calls, sets up the image loader and starts a repeating poll on the main looper. Each tick asks
 * the server for messages after the last stored one and fetches the senders' chat infos. It then
 * stores both through MessageStorage and broadcasts which kinds of messages arrived.
 * setFastMessagePollInterval and setSlowMessagePollInterval change the tick period and restart the
 * countdown.
 */
package com.telvelin.cecommon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Application state shared by the screens, and the poll of received messages: while a user is
 * logged in, MessageV2/MyReceived is asked every poll interval on the main looper.
 */
public class DatingAppApplication extends Application {
    private static final String TAG = DatingAppApplication.class.getSimpleName();

    /**
     * Poll periods in milliseconds, 3 s and 20 s; the slow one is the default.
     */
    public static final long c_FastMessagePollInterval = 3000;
    public static final long c_SlowMessagePollInterval = 20000;

    /**
     * Actions of the package-local broadcasts sent by sendMessageBroadcasts.
     */
    public static final String c_HasChatMessageBroadcast = "com.telvelin.haschatmessagebroadcast";
    public static final String c_HasNewVisitorsBroadcast = "com.telvelin.hasNewVisitorsIntent";
    public static final String c_HasRecommendBroadcast = "com.telvelin.hasRecommend";

    /**
     * Set in onCreate; getInstance and getAppContext rely on it, so they must not be used before
     * the application is created.
     */
    private static DatingAppApplication instance;

    private DatingAppLifeCycleCallbacks datingAppLifeCycleCallbacks;
    private boolean needRefreshProfile = false;
    private int currentSelector = 0;
    private CoreEnums.PayWay appPayWay;

    private final Handler messagePollHandler = new Handler(Looper.getMainLooper());
    private long messagePollInterval = c_SlowMessagePollInterval;
    /**
     * Keeps ticks from overlapping requests. It is set on the main thread and cleared from the
     * network callback or the main looper, hence volatile.
     */
    private volatile boolean messageRequestRunning = false;

    /**
     * Reschedules itself after each poll, so the loop runs for the life of the process; ticks that
     * find no logged-in user just return.
     */
    private final Runnable messagePollRunnable = new Runnable() {
        @Override
        public void run() {
            pollMessages();
            messagePollHandler.postDelayed(this, messagePollInterval);
        }
    };

    public static DatingAppApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The backend knows the caller by its session cookie; ServerUtil's client takes this default.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // Must happen before any ImageLoader display call; the options in CEOptionsConfig are used
        // with this loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        datingAppLifeCycleCallbacks = new DatingAppLifeCycleCallbacks();
        registerActivityLifecycleCallbacks(datingAppLifeCycleCallbacks);
        // The first tick comes one slow interval after start.
        startMessagePoll();
    }

    /**
     * Checked before each voice recording; a false answer leads the caller to request the
     * permission.
     */
    public boolean detectionPermissionRecordAudio() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void setNeedRefreshProfile(boolean needRefreshProfile) {
        // Set after a body show is posted, so a screen that checks isNeedRefreshProfile reloads
        // the profile.
        this.needRefreshProfile = needRefreshProfile;
    }

    public boolean isNeedRefreshProfile() {
        return needRefreshProfile;
    }

    public DatingAppLifeCycleCallbacks getDatingAppLifeCycleCallbacks() {
        return datingAppLifeCycleCallbacks;
    }

    public Activity getCurrentDisplayActivity() {
        return datingAppLifeCycleCallbacks.getCurrentDisplayActivity();
    }

    public void setCurrentSelector(int currentSelector) {
        this.currentSelector = currentSelector;
    }

    public int getCurrentSelector() {
        return currentSelector;
    }

    /** Also goes into the User-Agent of later requests. */
    public void setAppVersion(int appVersion) {
        CEConfig.c_AppVersion = appVersion;
        // Rebuilds the agent string right away, so later requests carry the new version.
        ServerUtil.reloadUserAgent();
    }

    public void setAppPayWay(CoreEnums.PayWay appPayWay) {
        this.appPayWay = appPayWay;
    }

    public CoreEnums.PayWay getAppPayWay() {
        return appPayWay;
    }

    public void setFastMessagePollInterval() {
        setMessagePollInterval(c_FastMessagePollInterval);
    }

    public void setSlowMessagePollInterval() {
        setMessagePollInterval(c_SlowMessagePollInterval);
    }

    /** (Re)schedules the next poll one interval from now. */
    private void startMessagePoll() {
        // Removing first keeps a single pending tick; otherwise each interval change would add
        // another loop.
        messagePollHandler.removeCallbacks(messagePollRunnable);
        messagePollHandler.postDelayed(messagePollRunnable, messagePollInterval);
    }

    private void setMessagePollInterval(long interval) {
        messagePollInterval = interval;
        startMessagePoll();
    }

    /**
     * Asks for the messages after the last received one, unless no user is logged in or a request
     * is still running. The senders' infos are fetched on the same network thread, then storage
     * and broadcasts are updated on the main looper.
     */
    private void pollMessages() {
        // Skipping while a request runs means a slow server stretches the period instead of
        // stacking requests.
        if (messageRequestRunning || CEStorage.inst().getUserId() == null || CEStorage.inst().getExitLogin()
                || CEStorage.inst().getProfile() == null) {
            return;
        }
        messageRequestRunning = true;
        // Remembered so that a user switch during the request can be detected before the reply is
        // stored.
        final long myId = MyProfileUtil.myId();
        // Passes the id of the last message already stored as the starting point of the request.
        ServerUtil_MessageV2.MyReceived(MessageStorage.inst().getLastReceivedMessageId(), new IServerRequestHandler<List<RichMessage>>() {
            @Override
            public void success(final List<RichMessage> data) {
                final List<ChatUserInfo> userInfos = new ArrayList<>();
                if (data != null && !data.isEmpty()) {
                    // LinkedHashSet drops duplicate senders while keeping first-seen order, e.g.
                    // messages from users 7, 9, 7 ask for the infos of 7 and 9.
                    Set<Long> ids = new LinkedHashSet<>();
                    for (RichMessage m : data) {
                        ids.add(m.getOtherSideUserId());
                    }
                    // Synchronous, so userInfos is complete before the post below; a failure only
                    // leaves it empty, and the messages are still stored.
                    ServerUtil_MessageV2.GetChatUserInfosSync(new ArrayList<>(ids), new IServerRequestHandler<List<ChatUserInfo>>() {
                        @Override
                        public void success(List<ChatUserInfo> infos) {
                            if (infos != null) {
                                userInfos.addAll(infos);
                            }
                        }

                        @Override
                        public void fail(Request request, @Nullable Response response, Exception e) {
                            Log.w(TAG, "GetChatUserInfos fail " + e);
                        }
                    }, null);
                }
                // Storage and broadcasts run on the main looper; the flag is cleared there too, so
                // the next tick can request again.
                messagePollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageRequestRunning = false;
                        // Drops the batch when it is empty, or when the user logged out or changed
                        // during the request.
                        if (data == null || data.isEmpty() || CEStorage.inst().getProfile() == null || MyProfileUtil.myId() != myId) {
                            return;
                        }
                        MessageStorage.inst().addUserInfos(userInfos);
                        MessageStorage.inst().addMessages(data);
                        sendMessageBroadcasts(data);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.w(TAG, "MyReceived fail " + e);
                // Clears the flag on the callback's thread, so the next tick retries from the same
                // last id.
                messageRequestRunning = false;
            }
        }, null);
    }

    /**
     * Tells the top tip bar of new chats, visitors and the last recommendation, whose content is
     * "<memberId>;<text>".
     */
    private void sendMessageBroadcasts(List<RichMessage> messages) {
        boolean hasChat = false;
        boolean hasVisitor = false;
        String recommend = null;
        for (RichMessage m : messages) {
            // A batch may hold several kinds; each kind gives at most one broadcast, and for
            // recommendations only the last one's content is sent.
            if (m.BehaviorType == CoreEnums.MessageBehaviorType.Chat.val()) {
                hasChat = true;
            } else if (m.BehaviorType == CoreEnums.MessageBehaviorType.Visitor.val()) {
                hasVisitor = true;
            } else if (m.BehaviorType == CoreEnums.MessageBehaviorType.Recommend.val()) {
                recommend = m.Content;
            }
        }
        if (hasChat) {
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(new Intent(c_HasChatMessageBroadcast).setPackage(getPackageName()));
        }
        if (hasVisitor) {
            sendBroadcast(new Intent(c_HasNewVisitorsBroadcast).setPackage(getPackageName()));
        }
        if (recommend != null) {
            sendBroadcast(new Intent(c_HasRecommendBroadcast).setPackage(getPackageName())
                    .putExtra(c_HasRecommendBroadcast, recommend));
        }
    }
}
