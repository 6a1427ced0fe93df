/*
 * Manages one floating tip bar that is added through the WindowManager in the top-right corner
 * above the app and fed with queued messages of four types. Messages enter through
 * addMessageToTopTipBar, are deduplicated by type in messageTypes and kept in a list sorted by
 * type, and setTopTipData renders the head. Pay-failure tips show at once and stay; other tips
 * show after 20 s and dismiss themselves 5 s later. Clicking or auto-dismissal pops the head and
 * renders the next tip, or hides the bar. Bottom-bar selection and app visibility callbacks decide
 * whether the window is displayed, and all of this state lives in a single instance.
 */
package com.telvelin.ceversionf.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.DatingAppLifeCycleCallbacks;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FUserDetailActivity;
import com.telvelin.ceversionf.activity.FVisitorsActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class TopTipBar implements View.OnClickListener, DatingAppLifeCycleCallbacks.AppLifecycleListener {

    /**
     * Thirty minutes in ms. Once this long has passed since the last buy-VIP failure,
     * onBottomBarSelect hides the bar and clears the restart flag.
     */
    public static final int c_TopTipBarShowMaxTime = 1000 * 60 * 30;
    /**
     * How long a non-PayFail tip stays before it is removed automatically (5 s).
     */
    private static final int c_TopTipBarShowTime = 1000 * 5;
    /**
     * Delay before a Chat, Visitor or Recommend tip is shown (20 s).
     */
    private static final int c_PostDelayedTime = 1000 * 20;

    private static final String TAG = TopTipBar.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so init() normally just returns it. The constructor
     * needs the application instance and its context to exist at that point.
     */
    private static TopTipBar instance = new TopTipBar();

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View view;
    private RoundedImageView topTipImageView;
    private TextView topTipTextView;
    private boolean topTipIsShown;

    /**
     * Sorted in ascending messageType order after each add. The head is the tip on display, and
     * pop removes it.
     */
    private LinkedList<TopTipInfo> topTipInfoLinkedList = new LinkedList<>();
    /**
     * Types currently queued. An add whose type is already queued is dropped, and the type is
     * freed when its tip is popped, so each type has at most one queued tip.
     */
    private Set<Integer> messageTypes = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Holds both the 20 s delayed show and the 5 s auto-dismiss. removeCallbacksAndMessages(null)
     * in setTopTipData clears both.
     */
    private Handler handler = new Handler();

    /**
     * Lower type values sort first and therefore take the display.
     */
    private Comparator<TopTipInfo> comparator = new Comparator<TopTipInfo>() {
        @Override
        public int compare(TopTipInfo lhs, TopTipInfo rhs) {
            return lhs.messageType < rhs.messageType ? -1 : (lhs.messageType > rhs.messageType ? 1 : 0);
        }
    };

    /**
     * Only hides the view while the app is in the background and leaves it attached, so
     * topTipIsShown keeps its value.
     */
    @Override
    public void onApplicationInVisible() {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onApplicationVisible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static class TopTipInfo {
        public int messageType;
        public boolean isCancel;
        public Object content;

        public TopTipInfo(int messageType, boolean isCancel, Object content) {
            this.messageType = messageType;
            this.isCancel = isCancel;
            this.content = content;
        }
    }

    public static synchronized TopTipBar init() {
        if (instance == null) {
            instance = new TopTipBar();
        }
        return instance;
    }

    /**
     * Registers this object as the app lifecycle listener and prepares the window parameters and
     * view once; every tip reuses that view.
     */
    private TopTipBar() {
        DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().setAppLifecycleListener(this);
        context = DatingAppApplication.getAppContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initWindowParams();
    }

    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT > 19) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input keeps going to the app window below while the bar can still
        // be clicked.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.format = PixelFormat.RGBA_8888;
        // Placed 97 dp down from the top-right corner, with a size of 102 by 47 dp.
        windowParams.y = ViewUtil.dpToPx(97.0F);
        windowParams.width = ViewUtil.dpToPx(102);
        windowParams.height = ViewUtil.dpToPx(47);

        view = View.inflate(context, R.layout.f_top_tip_layout, null);
        view.setOnClickListener(this);
        topTipImageView = (RoundedImageView) view.findViewById(R.id.f_top_tip_message_icon);
        topTipTextView = (TextView) view.findViewById(R.id.f_top_tip_message_text);
    }

    /**
     * The flag chooses addView on first display and updateViewLayout afterwards, because adding a
     * view already attached to the window manager throws.
     */
    public void show() {
        if (!topTipIsShown) {
            windowManager.addView(view, windowParams);
        } else {
            windowManager.updateViewLayout(view, windowParams);
        }
        topTipIsShown = true;
        Log.d(TAG, "show");
    }

    /**
     * Removes the view only when it was added, because removing a view that isn't attached throws.
     */
    public void hide() {
        if (topTipIsShown) {
            windowManager.removeView(view);
        }
        topTipIsShown = false;
        Log.d(TAG, "hide");
    }

    /**
     * Drops null input, cancelled tips and types already in the queue. A PayFail tip is always
     * queued; other types are queued only when the app config's ShowAllMessage is true.
     */
    public void addMessageToTopTipBar(TopTipInfo topTipInfo) {
        Log.d(TAG, "addMessageToTopTipBar");
        if (topTipInfo != null && !topTipInfo.isCancel && !messageTypes.contains(topTipInfo.messageType)) {
            if (topTipInfo.messageType == CoreEnums.TopMessageBarType.PayFail.val()) {
                addFilterMessageTopTipBar(topTipInfo);
            } else if (CEStorage.inst().getAppConfig().ShowAllMessage) {
                addFilterMessageTopTipBar(topTipInfo);
            }
        }
    }

    /**
     * Push and then sort, so the head is the lowest type, not the newest. Every add re-renders the
     * head, which cancels the show and removal scheduled before.
     */
    private void addFilterMessageTopTipBar(TopTipInfo topTipInfo) {
        messageTypes.add(topTipInfo.messageType);
        topTipInfoLinkedList.push(topTipInfo);
        Collections.sort(topTipInfoLinkedList, comparator);
        setTopTipData(topTipInfoLinkedList.getFirst());
    }

    /**
     * Clears every pending callback first, so a tip waiting for its 20 s show or 5 s dismissal
     * gives way to the new head. The enum tag on the view tells onClick which action to take.
     * Recommend content is read as a string with the member id before the first ';', so "12345;x"
     * stores "12345" on the text view.
     */
    private void setTopTipData(final TopTipInfo topTipData) {
        handler.removeCallbacksAndMessages(null);
        int type = topTipData.messageType;
        switch (CoreEnums.TopMessageBarType.valueOf(type)) {
            case PayFail:
                topTipTextView.setText(R.string.top_tip_message_1);
                topTipImageView.setImageResource(R.drawable.top_tip_pay_icon);
                view.setTag(CoreEnums.TopMessageBarType.PayFail);
                showTopTip(topTipData);
                break;
            case Chat:
                topTipTextView.setText(getString(R.string.top_tip_message_2));
                MessageStorage.MapAndList chatList = MessageStorage.inst().getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Chat);
                ImageLoader.getInstance().displayImage(chatList.list.get(0).IconUrl, topTipImageView, CEOptionsConfig.c_GeneralDisplayImageOption);
                view.setTag(CoreEnums.TopMessageBarType.Chat);
                sendDelayedMessage(topTipData);
                break;
            case Visitor:
                topTipTextView.setText(getString(R.string.top_tip_message_3));
                MessageStorage.MapAndList visitors = MessageStorage.inst().getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Visitor);
                ImageLoader.getInstance().displayImage(visitors.list.get(0).IconUrl, topTipImageView, CEOptionsConfig.c_GeneralDisplayImageOption);
                view.setTag(CoreEnums.TopMessageBarType.Visitor);
                sendDelayedMessage(topTipData);
                break;
            case Recommend:
                topTipTextView.setText(getString(R.string.top_tip_message_4));
                String recommend = (String)topTipData.content;
                String recommendId = recommend.substring(0, recommend.indexOf(';'));
                topTipTextView.setTag(recommendId);
                view.setTag(CoreEnums.TopMessageBarType.Recommend);
                sendDelayedMessage(topTipData);
                break;
        }
    }

    /**
     * The tip shows only after 20 s. If another tip is added or popped before then, setTopTipData
     * removes this runnable.
     */
    private void sendDelayedMessage(final TopTipInfo topTipData) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showTopTip postDelayed:" + c_PostDelayedTime);
                showTopTip(topTipData);
            }
        }, c_PostDelayedTime);
    }

    /**
     * Displays the bar only when the current bottom-bar selection is 0 or 1; otherwise the tip
     * stays queued and onBottomBarSelect shows it later. Non-PayFail tips schedule their own
     * removal 5 s after showing, through the same path a click uses.
     */
    private void showTopTip(final TopTipInfo topTipInfo) {
        int currentSelectIndex = DatingAppApplication.getInstance().getCurrentSelector();
        if (currentSelectIndex == 0 || currentSelectIndex == 1) {
            show();
            if (topTipInfo.messageType != CoreEnums.TopMessageBarType.PayFail.val()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //remove the message
                        onTopTipBarClick();
                    }
                }, c_TopTipBarShowTime);
            }
        }
    }

    /**
     * A queued pay-failure tip older than 30 minutes hides the bar and returns early without
     * dequeuing it. Example: a failure 31 minutes ago hides the bar and clears the restart flag,
     * whatever the index. Otherwise tabs 0 and 1 show the bar when anything is queued, and every
     * other tab hides it.
     */
    public void onBottomBarSelect(int index) {
        if (messageTypes.contains(CoreEnums.TopMessageBarType.PayFail.val())) {
            if (System.currentTimeMillis() - CEStorage.inst().getLastBuyVipFailTime() > c_TopTipBarShowMaxTime) {
                hide();
                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);
                return;
            }
        }
        if (index == 0 || index == 1) {
            if (!topTipInfoLinkedList.isEmpty()) {
                show();
            }
        } else {
            hide();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in setTopTipData decides the action. Afterwards the head tip is popped
        // through onTopTipBarClick for every type.
        CoreEnums.TopMessageBarType type = (CoreEnums.TopMessageBarType)v.getTag();
        switch (type) {
            case PayFail:
                String productId = CEStorage.inst().getProductId();
                BaseActivity activity = (BaseActivity) DatingAppApplication.getInstance().getCurrentDisplayActivity();
                activity.buyProduct(productId);
                break;
            case Chat:
                Log.d(TAG, "on Chat TopTip Click");
                BaseActivity currentActivity = (BaseActivity) DatingAppApplication.getInstance().getCurrentDisplayActivity();
                // Chat only switches tabs when the displayed activity is the home screen; on other
                // screens the click just pops the tip.
                if (currentActivity instanceof FHomeActivity) {
                    FHomeActivity mainActivity = (FHomeActivity) currentActivity;
                    mainActivity.selectMessageFragment();
                }
                break;
            case Visitor:
                Intent intent = new Intent(context, FVisitorsActivity.class);
                // NEW_TASK is required here because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case Recommend:
                Intent recommendDetailIntent = new Intent(context, FUserDetailActivity.class);
                recommendDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The id saved from the Recommend content is parsed back to a long for the
                // MemberId extra.
                recommendDetailIntent.putExtra("MemberId", Long.parseLong((String)topTipTextView.getTag()));
                context.startActivity(recommendDetailIntent);
                break;
        }
        onTopTipBarClick();
    }

    /**
     * Pops the head, which has the lowest type, and frees its type for new tips. It then renders
     * the next head, or hides the bar when none remain. This is the only place entries leave the
     * list.
     */
    private void onTopTipBarClick() {
        if (!topTipInfoLinkedList.isEmpty()) {
            TopTipInfo clickedTopTipInfo = topTipInfoLinkedList.pop();
            messageTypes.remove(clickedTopTipInfo.messageType);
            Log.d(TAG, "clickedTopTipInfo:" + clickedTopTipInfo);
            Log.d(TAG, "topTipInfoLinkedList:" + topTipInfoLinkedList);
            if (topTipInfoLinkedList.isEmpty()) {
                hide();
            } else {
                setTopTipData(topTipInfoLinkedList.getFirst());
            }
        } else {
            hide();
        }
    }

    private String getString(int id) {
        return context.getResources().getString(id);
    }
}
