/*
 * A chat screen with one other user. It builds the input bar (text, hold-to-record voice, an emoji
 * pager and a photo picker) and sends each message through the server helpers. On success it adds
 * a local RichMessage to MessageStorage, whose change callback refreshes the list adapter. Whether
 * the bottom bar allows a reply is chosen from VIP level, gender and the ReplyMsgAlertInfo kept in
 * CEStorage, and each finished send may use up one stored free message and redraw that choice.
 * Subclasses supply the title bar setup, the list adapter, the version code and the VIP purchase
 * step, and onCreate must run first because it fills every view field the handlers use.
 */
package com.telvelin.cecommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.CEChatListAdapter;
import com.telvelin.cecommon.adapter.EmojiPagerAdapter;
import com.telvelin.cecommon.customview.CircleIndicator;
import com.telvelin.cecommon.customview.DisclosePopupWindow;
import com.telvelin.cecommon.customview.EmojiEditText;
import com.telvelin.cecommon.customview.RecordingVoiceView;
import com.telvelin.cecommon.customview.ReplyInterceptPopupWindow;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.AppConfig;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Emoji;
import com.telvelin.cecommon.data.EmojiConfig;
import com.telvelin.cecommon.data.ReplyMsgAlertInfo;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.server.ServerUtil_ClientConfig;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.EmojiHandler;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must implement setTitleBar, getChatListAdapter, getVersionCode and goBuyVipActivity.
 * The activity listens to three sources: storage changes for this peer, text edits that swap the
 * send icon, and emoji clicks and deletes from the pager adapter.
 */
public abstract class CEChatActivity extends BaseActivity implements
        MessageStorage.IOnUserMessageChanged, TextWatcher,
        EmojiPagerAdapter.OnEmojiClickListener {

    /**
     * Compared with the value from getVersionCode(); of these constants, only c_AppVersionCode_E
     * is checked in this class, where it swaps the non-VIP reply background.
     */
    public static final int c_AppVersionCode = 25;
    public static final int c_AppVersionCode_C = 26;
    public static final int c_AppVersionCode_D = 27;
    public static final int c_AppVersionCode_E = 28;
    public static final int c_AppVersionCode_F = 29;

    // IntentData
    public static final String c_IntentParam_UserId = "UserId";

    private static final String TAG = CEChatActivity.class.getSimpleName();
    /**
     * Request code for ChatPhotoSelectorActivity; onActivityResult matches it to send the chosen
     * photo.
     */
    private static final int c_RequestSelectChatPhoto = 1000;

    /**
     * Used when opening the store page; onActivityResult has no branch for it, so returning from
     * the store only reaches super.
     */
    private static final int c_RequestCodeForGooglePlay = 123;


    /**
     * Called once from onCreate right after the title bar view is found; onCreate then sets the
     * center title to the peer's stored name.
     */
    protected abstract void setTitleBar(TitleBarView titleBar);

    /**
     * Must not return null, or onCreate throws a RuntimeException; userToUserId receives the peer
     * id taken from the intent.
     */
    protected abstract CEChatListAdapter getChatListAdapter(Activity activity,
                                                            long userToUserId);

    /**
     * Cached result of getVersionCode(), read while choosing the reply layout and its background.
     */
    private int appVersionCode;
    private TitleBarView titleBar;
    private View rightButtonLayout;
    private View messageInputAreaView;
    private View pressRecordingView;
    private ImageView sendButtonImage;
    private ListView chatMessageListView;
    private RecordingVoiceView recordingVoiceView;
    private EmojiEditText messageInputTextView;
    private View chatBottomLayout;
    private View voiceButtonView;
    private ImageView voiceIcon;
    private ImageView emojiButtonView;
    private View emojiLayout;
    private ViewPager emojiPager;
    private CircleIndicator emojiIndicator;
    private HListView emojiGroupList;
    private EmojiPagerAdapter emojiPagerAdapter;
    private CEChatListAdapter chatListAdapter;
    /**
     * A new popup is built on each tap while Alert is set; popupWindowClick dismisses this last
     * one.
     */
    private ReplyInterceptPopupWindow replyInterceptPopupWindow;

    private View vipReplyLayout;
    private View nonVipReplyLayout;
    /**
     * Peer id from the intent extra, 0 when the extra is absent; the value 1 hides the whole
     * bottom bar.
     */
    private long userId;

    /**
     * Last copy read from CEStorage, possibly null; refreshLayoutButton and the reply tap reload
     * it, while refreshReplyButton and gotoGooglePlay change it and write it back.
     */
    private ReplyMsgAlertInfo replyMsgAlertInfo;


    /**
     * Reached when a non-VIP reply tap finds no alert, or when the buy-VIP item of the intercept
     * popup is chosen.
     */
    protected abstract void goBuyVipActivity();

    /**
     * Does nothing by default; only the branch for version code 4 in setReplyLayout calls it.
     */
    protected void goInterceptActivity() {

    }

    protected abstract int getVersionCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_chat);

        // Read before any layout choice, because both the background swap below and setReplyLayout
        // depend on it.
        appVersionCode = getVersionCode();

        userId = getIntent().getLongExtra(c_IntentParam_UserId, 0);

        vipReplyLayout = $(R.id.ce_activity_chat_vip_reply_layout);
        nonVipReplyLayout = $(R.id.ce_activity_chat_non_vip_reply_layout);
        if (appVersionCode == c_AppVersionCode_E) {
            nonVipReplyLayout.setBackgroundResource(R.drawable.chat_reply_button_background_of_e);
        }
        recordingVoiceView = $(R.id.ce_activity_chat_recording_voice_view);
        voiceButtonView = $(R.id.ce_activity_chat_voice_button_layout);
        voiceIcon = $(R.id.ce_activity_chat_voice_button_icon);
        // The tag holds the drawable id of the icon the button shows; the click handler reads it
        // to decide which mode to switch to, so chat_send_media here means text input is showing.
        voiceButtonView.setTag(R.drawable.chat_send_media);
        chatMessageListView = $(R.id.ce_activity_chat_message_list);
        chatListAdapter = getChatListAdapter(this, userId);
        if (chatListAdapter == null) {
            throw new RuntimeException("CEChatListAdapter is null");
        }

        chatMessageListView.setAdapter(chatListAdapter);

        rightButtonLayout = $(R.id.ce_activity_right_button_layout);
        sendButtonImage = $ImageView(R.id.ce_activity_chat_send_right_image);
        messageInputAreaView = $(R.id.ce_activity_chat_text_input_area);
        messageInputTextView = $(R.id.ce_activity_chat_text_input);
        // Lets afterTextChanged swap the send icon between photo and message as the text empties
        // or fills.
        messageInputTextView.addTextChangedListener(this);
        titleBar = $(R.id.ce_activity_chat_title_bar);
        setTitleBar(titleBar);

        pressRecordingView = $(R.id.ce_activity_chat_press_recording_button);

        chatBottomLayout = $(R.id.ce_activity_chat_bottom_layout);

        emojiLayout = $(R.id.ce_activity_chat_emoji_layout);
        emojiButtonView = $(R.id.ce_activity_chat_emoji_image);
        emojiButtonView.setTag(R.drawable.chat_emoji_icon);
        emojiPager = $(R.id.ce_activity_chat_emoji_pagers);
        emojiIndicator = $(R.id.ce_activity_chat_emoji_pager_indicator);
        emojiPagerAdapter = new EmojiPagerAdapter(this);


        // The peer's stored info is used directly; getUserInfo must return an entry for this
        // userId.
        titleBar.setCenterTitleText(MessageStorage.inst().getUserInfo(userId).Name);

        // Registered for this peer only; onDestroy removes it so the storage does not call into a
        // finished activity.
        MessageStorage.inst().setOnUserMessageChangedListener(userId, this);

        // Must come after emojiPagerAdapter is created, because the last step of
        // bindVoiceButtonAction sets this activity as the adapter's emoji listener.
        bindVoiceButtonAction();

        setReplyLayout();

        // A VIP gets faster message polling while this screen is open; onDestroy always sets the
        // slow interval back.
        if (MyProfileUtil.isVip()) {
            DatingAppApplication.getInstance().setFastMessagePollInterval();
        }

        // May fetch the config from the server, so the emoji pager can be filled after onCreate
        // returns.
        initEmojiLayout();
    }

    /**
     * A three-way choice: a level at or above MessageVip shows the reply bar; otherwise version
     * code 4 with the intercept flag off shows the non-VIP bar, which opens goInterceptActivity;
     * any other case is decided by refreshLayoutButton.
     */
    private void setReplyLayout() {

        if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.MessageVip
                .val()) {
            nonVipReplyLayout.setVisibility(View.INVISIBLE);
            vipReplyLayout.setVisibility(View.VISIBLE);
        } else if (appVersionCode == 4 && !CEStorage.inst().getChatIntercept()) {
            nonVipReplyLayout.setVisibility(View.VISIBLE);
            vipReplyLayout.setVisibility(View.INVISIBLE);
            nonVipReplyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goInterceptActivity();
                }
            });
        } else {
            refreshLayoutButton();
        }

    }

    /**
     * Only a male user whose stored info has Alert false and FreeMessageCount above zero gets the
     * reply bar; every other case goes to setNotReplyLayoutWithAdmin. For example, a count of 1
     * shows the reply bar, while 0 shows the non-VIP bar.
     */
    protected void refreshLayoutButton() {

        replyMsgAlertInfo = CEStorage.inst().getReplyMsgAlertInfo();
        if (MyProfileUtil.myGender() == CoreEnums.Gender.Male) {
            if (replyMsgAlertInfo != null) {
                if (replyMsgAlertInfo.Alert) {
                    setNotReplyLayoutWithAdmin();
                } else if (replyMsgAlertInfo.FreeMessageCount > 0) {
                    nonVipReplyLayout.setVisibility(View.INVISIBLE);
                    vipReplyLayout.setVisibility(View.VISIBLE);
                } else {
                    setNotReplyLayoutWithAdmin();
                }
            } else {
                setNotReplyLayoutWithAdmin();
            }
        } else {
            setNotReplyLayoutWithAdmin();
        }

    }

    /**
     * Always hides the reply bar. For any peer but id 1, it shows the non-VIP bar, whose tap opens
     * the intercept popup or the VIP purchase. For id 1, it hides the bottom bar and its shadow,
     * so nothing can be sent.
     */
    private void setNotReplyLayoutWithAdmin() {
        vipReplyLayout.setVisibility(View.INVISIBLE);
        // User id 1 is the admin account, which cannot be replied to
        if (userId != 1) {
            nonVipReplyLayout.setVisibility(View.VISIBLE);
            nonVipReplyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-reads the stored info into the field at tap time, so a recent change to
                    // Alert is seen here and by the popup.
                    replyMsgAlertInfo = CEStorage.inst().getReplyMsgAlertInfo();
                    if (replyMsgAlertInfo != null && replyMsgAlertInfo.Alert) {
                        replyInterceptPopupWindow = new ReplyInterceptPopupWindow(CEChatActivity.this,
                                popupWindowClick);

                        // The popup is anchored at the bottom of the root chat view;
                        // popupWindowClick handles its items.
                        replyInterceptPopupWindow.showAtLocation((View) findViewById(R.id.f_activity_chat),
                                Gravity.BOTTOM, 0, 0);
                    } else {
                        goBuyVipActivity();
                    }
                }
            });
        } else {
            chatBottomLayout.setVisibility(View.INVISIBLE);
            $(R.id.ce_activity_chat_bottom_shadow).setVisibility(View.INVISIBLE);
        }
    }

    private void bindVoiceButtonAction() {
        // The title bar's right area opens the disclose popup for this peer; choosing blacklist
        // closes the chat, and the disclose item does nothing here.
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               DisclosePopupWindow disclosePopupWindow = new DisclosePopupWindow(CEChatActivity.this, userId);
                                                               disclosePopupWindow.showAtLocation((View) findViewById(R.id.f_activity_chat),
                                                                       Gravity.BOTTOM, 0, 0);
                                                               disclosePopupWindow.setOnPopWindowClickLister(new DisclosePopupWindow.OnPopWindowClickLister() {
                                                                   @Override
                                                                   public void onDiscloseItemClick(long userId) {

                                                                   }

                                                                   @Override
                                                                   public void onBlacklistItemClick(long userId) {
                                                                       CEChatActivity.this.finish();
                                                                   }
                                                               });
                                                           }
                                                       }
        );
        // The same button sends text, or opens the photo picker when the input is empty.
        rightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageButtonClick();
            }
        });
        voiceButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between typing and hold-to-talk. With tag chat_send_media, it hides the
                // keyboard and emoji panel and shows the record button with icon chat_send_text;
                // the other tag restores the text area, the keyboard and the media icon.
                int tag = (int) voiceButtonView.getTag();
                if (tag == R.drawable.chat_send_media) {
                    hideKeyboardAndEmojiLayout();
                    pressRecordingView.setVisibility(View.VISIBLE);
                    messageInputAreaView.setVisibility(View.GONE);
                    voiceIcon.setImageResource(R.drawable.chat_send_text);
                    voiceButtonView.setTag(R.drawable.chat_send_text);
                } else {
                    hideEmojiLayout();
                    showKeyboard();
                    pressRecordingView.setVisibility(View.GONE);
                    messageInputAreaView.setVisibility(View.VISIBLE);
                    voiceIcon.setImageResource(R.drawable.chat_send_media);
                    voiceButtonView.setTag(R.drawable.chat_send_media);
                }
            }
        });
        // Returns true for every event, so the whole press stays with this view. DOWN starts
        // recording only if audio permission is granted, and shows a dialog otherwise. UP stops,
        // and sends only a recording the view reports as valid. CANCEL and OUTSIDE stop without
        // sending.
        pressRecordingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "voice button down");
                        if (DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            recordingVoiceView.start();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(CEChatActivity.this);
                            View view = View.inflate(CEChatActivity.this, R.layout.permission_alert_dialog, null);
                            builder.setView(view);
                            final AlertDialog permissionDialog = builder.create();
                            permissionDialog.show();
                            view.findViewById(R.id.f_permission_alert_dialog_confirm_button)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            permissionDialog.dismiss();
                                        }
                                    });
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "voice button up");
                        if (DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            recordingVoiceView.stop(true);
                        }
                        // Checked after stop(true), so the view decides validity for the recording
                        // just ended; the path it returns is uploaded by sendVoice.
                        if (recordingVoiceView.isRecordingValide()) {
                            recordingVoiceView.setVisibility(View.INVISIBLE);
                            sendVoice(recordingVoiceView.getRecordingPath());
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "voice button ACTION_CANCEL");
                        if (DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            recordingVoiceView.stop(true);
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d(TAG, "voice button outside");
                        if (DatingAppApplication.getInstance().detectionPermissionRecordAudio()) {
                            recordingVoiceView.stop(true);
                        }
                        break;
                }
                return true;
            }
        });
        // The tag chat_emoji_icon means the panel is closed: a tap hides the keyboard and opens
        // it, and any other tag shows the keyboard and closes it.
        emojiButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if (tag == R.drawable.chat_emoji_icon) {
                    hideKeyboard();
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiButtonView.setImageResource(R.drawable.chat_send_text);
                    emojiButtonView.setTag(R.drawable.chat_send_text);
                } else {
                    showKeyboard();
                    hideEmojiLayout();
                }
            }
        });
        // Returns false so the list still scrolls and handles taps after the keyboard and panel
        // are hidden.
        chatMessageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardAndEmojiLayout();
                return false;
            }
        });
        // Returns false so the text field still takes focus and places the cursor after the emoji
        // panel closes.
        messageInputTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiLayout();
                }
                return false;
            }
        });
        // Routes emoji taps to onEmojiClick and the pager's delete key to onEmojiDelete.
        emojiPagerAdapter.setEmojiListener(this);
    }

    private void hideKeyboardAndEmojiLayout() {
        hideKeyboard();
        hideEmojiLayout();
    }

    private void hideEmojiLayout() {
        emojiLayout.setVisibility(View.GONE);
        emojiButtonView.setImageResource(R.drawable.chat_emoji_icon);
        emojiButtonView.setTag(R.drawable.chat_emoji_icon);
    }

    /**
     * Acts only when a view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);

        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it open, and runs
     * only when a view has focus.
     */
    private void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the cached emoji config when it has entries; otherwise it fetches the app config,
     * stores both it and its emoji config, and builds the pager on the UI thread. A failed fetch
     * is only logged, so the pager stays without an adapter.
     */
    private void initEmojiLayout() {
        EmojiConfig emojiConfig = CEStorage.inst().getEmojiConfig();
        // Nothing cached reads as an empty list, never as null.
        if (emojiConfig.Emojis.isEmpty()) {
            ServerUtil_ClientConfig.AppConfig(new IServerRequestHandler<AppConfig>() {
                @Override
                public void success(final AppConfig data) {
                    final EmojiConfig emojiConfig = data.EmojiConfig;
                    CEStorage.inst().setAppConfig(data);
                    CEStorage.inst().setEmojiConfig(emojiConfig);
                    CEChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEmojiPager(emojiConfig);
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    Log.w(TAG, "load app config fail:" + e.getMessage());
                }
            }, null);
        } else {
            setEmojiPager(emojiConfig);
        }
    }

    /**
     * Wraps each name in brackets in place, so "smile" becomes "[smile]" on the Emoji objects of
     * the config itself. The EmojiHandler map is filled only while empty, and the indicator is
     * bound after the adapter holds its pages.
     */
    private void setEmojiPager(EmojiConfig emojiConfig) {
        emojiPager.setAdapter(emojiPagerAdapter);
        List<Emoji> emojis = emojiConfig.Emojis;
        List<Emoji> emojiTemp = new ArrayList<>();
        for (Emoji e : emojis) {
            e.Name = "[" + e.Name + "]";
            emojiTemp.add(e);
        }
        if (EmojiHandler.getInstance().EmojiMapIsEmpty()) {
            EmojiHandler.getInstance().setEmojiMapAndList(emojiTemp);
        }
        emojiPagerAdapter.addEmoji(emojiTemp);
        emojiPagerAdapter.notifyDataSetChanged();
        emojiIndicator.setViewPager(emojiPager);
    }

    /**
     * Empty text opens the photo picker instead. On success, a local RichMessage with the server's
     * MessageId is added to storage, which triggers onUserMessageChanged, and the input is cleared
     * on the UI thread. Success and failure both call refreshReplyButton.
     */
    private void sendMessageButtonClick() {

        final String message = messageInputTextView.getText().toString();
        Log.d(TAG, "sendMessage: " + message);
        if (StringUtil.isNullOrEmpty(message)) {
            sendPhotoButtonClick();
            return;
        }
        ServerUtil_MessageV2.Send(userId, message, CoreEnums.MessageContentType.Txt,
                new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                    @Override
                    public void success(ServerUtil_MessageV2.MessageV2_Send data) {
                        Log.d(TAG, "data.MessageId:" + data.MessageId);
                        RichMessage m = newRichMessage(data.MessageId, message, CoreEnums.MessageContentType.Txt);
                        MessageStorage.inst().addMessages(Arrays.asList(m));
                        CEChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageInputTextView.setText(StringUtil.empty());
                            }
                        });
                        refreshReplyButton();
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        CEChatActivity.this.showToast(R.string.send_fail);
                        refreshReplyButton();
                    }
                },
                this);
    }

    /**
     * The chosen path comes back through onActivityResult under c_RequestSelectChatPhoto.
     */
    private void sendPhotoButtonClick() {
        Intent intent = new Intent(this, ChatPhotoSelectorActivity.class);
        this.startActivityForResult(intent, c_RequestSelectChatPhoto);

    }


    /**
     * Uploads the recorded file as a Recording message for this peer; on success the local copy is
     * stored under its file path.
     */
    private void sendVoice(final String voicePath) {
        ObjectUploadUtil.UploadChatObject(voicePath, CoreEnums.MessageContentType.Recording, userId,
                new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                    @Override
                    public void success(ServerUtil_MessageV2.MessageV2_Send data) {
                        sendVoiceSuccess(data, voicePath);
                        refreshReplyButton();
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        CEChatActivity.this.showToast(R.string.send_fail);
                        refreshReplyButton();
                    }
                }, this);
    }


    /**
     * Same flow as sendVoice, with content type Photo and the path returned by the picker.
     */
    private void sendPhoto(final String photoPath) {
        ObjectUploadUtil.UploadChatObject(photoPath, CoreEnums.MessageContentType.Photo, userId,
                new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                    @Override
                    public void success(ServerUtil_MessageV2.MessageV2_Send result) {
                        sendPhotoSuccess(result, photoPath);
                        refreshReplyButton();
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        CEChatActivity.this.showToast(R.string.send_fail);
                        refreshReplyButton();
                    }
                }, this);
    }

    /**
     * Runs from server callbacks, so the layout refresh is posted to the UI thread. A count at
     * zero or above is lowered by one and stored: 1 becomes 0, and the refresh then shows the
     * non-VIP bar because 0 is not above zero. A count of -1 is left as is.
     */
    private void refreshReplyButton() {
        if (replyMsgAlertInfo != null) {
            int freeMessageCount = replyMsgAlertInfo.FreeMessageCount;
            if (freeMessageCount >= 0) {
                replyMsgAlertInfo.FreeMessageCount = freeMessageCount - 1;
                CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayoutButton();
                    }
                });
            }
        }
    }

    private void sendPhotoSuccess(ServerUtil_MessageV2.MessageV2_Send data, String photoPath) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + photoPath,
                CoreEnums.MessageContentType.Photo);
        MessageStorage.inst().addMessages(Arrays.asList(m));
    }

    private void sendVoiceSuccess(ServerUtil_MessageV2.MessageV2_Send data, String voicePath) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + voicePath,
                CoreEnums.MessageContentType.Recording);
        MessageStorage.inst().addMessages(Arrays.asList(m));
    }

    /**
     * Only c_ResultOk reads the intent extra; c_ResultFail shows a toast, and any other result
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == c_RequestSelectChatPhoto) {
            if (resultCode == ChatPhotoSelectorActivity.c_ResultOk) {
                String photoPath = data.getStringExtra(ChatPhotoSelectorActivity.c_ExtraSelectImagePath);
                sendPhoto(photoPath);
            } else if (resultCode == ChatPhotoSelectorActivity.c_ResultFail) {
                this.showToast(R.string.upload_fail);
            }
        }
    }

    /**
     * Tries the market: scheme first, and the web store page if no app handles it. The finally
     * block clears Alert and stores it in both cases, so the next refreshLayoutButton no longer
     * offers the alert popup.
     */
    public void gotoGooglePlay() {
        final String appPackageName = this.getPackageName();
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)), c_RequestCodeForGooglePlay);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)),
                    c_RequestCodeForGooglePlay);
        } finally {
            replyMsgAlertInfo.Alert = false;
            CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged s:" + s);
        // An empty field shows the photo icon, matching sendMessageButtonClick's choice to open
        // the picker when there is no text.
        if (s.length() > 0) {
            sendButtonImage.setImageResource(R.drawable.chat_send_message);
        } else {
            sendButtonImage.setImageResource(R.drawable.chat_send_photo);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the message listener set in onCreate and always returns polling to the slow
     * interval.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageStorage.inst().removeUserMessageChangedListener();
        DatingAppApplication.getInstance().setSlowMessagePollInterval();
    }

    /**
     * Builds the outgoing message locally: the sender is my id, the recipient is this peer, it is
     * marked read and it is timed now, so it appears in the list without waiting for a poll.
     */
    private RichMessage newRichMessage(long messageId, String content, CoreEnums.MessageContentType contentType) {
        RichMessage m = new RichMessage();
        m.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        m.UserId = MyProfileUtil.myId();
        m.MessageId = messageId;
        m.ContentType = contentType.val();
        m.Readed = CoreEnums.DBReaded.Readed;
        m.ToUserId = userId;
        m.Time = new Date();
        m.Content = content;
        return m;
    }

    /**
     * Storage may call this off the UI thread, so the adapter refresh is posted with
     * runOnUiThread.
     */
    @Override
    public void onUserMessageChanged() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "userMessageChanged");
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a synthetic DEL key-down to the field, so one emoji deletion behaves like pressing
     * backspace on the soft keyboard.
     */
    @Override
    public void onEmojiDelete() {
        if (messageInputTextView != null) {
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            messageInputTextView.dispatchKeyEvent(event);
        }
    }

    /**
     * The field's insertIcon places the chosen emoji into the text.
     */
    @Override
    public void onEmojiClick(Emoji emoji) {
        messageInputTextView.insertIcon(this, emoji);
    }

    /**
     * Back closes an open emoji panel first; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            hideEmojiLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the reply intercept popup. The comment item, while Alert is true, shows a
     * non-cancelable dialog whose texts come from replyMsgAlertInfo; its go button opens the store
     * and its cancel button only dismisses. The buy-VIP item closes the popup and starts the
     * purchase.
     */
    private View.OnClickListener popupWindowClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.f_popup_window_comment) {
                if (replyMsgAlertInfo.Alert) {
                    replyInterceptPopupWindow.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CEChatActivity.this);
                    final AlertDialog alertDialog;
                    View layout = View.inflate(CEChatActivity.this, R.layout.ce_dialog_goto_google_play_alert, null);
                    TextView titleText = (TextView) layout.findViewById(R.id.ce_dialog_goto_comment_title);
                    titleText.setText(replyMsgAlertInfo.AlertTitle);
                    TextView contentText = (TextView) layout.findViewById(R.id.ce_dialog_goto_comment_content);
                    contentText.setText(replyMsgAlertInfo.AlertContent);
                    TextView cancelButton = (TextView) layout.findViewById(R.id.ce_dialog_goto_comment_cancel);
                    cancelButton.setText(replyMsgAlertInfo.AlertCancelButtonText);
                    TextView gotoButton = (TextView) layout.findViewById(R.id.ce_dialog_goto_comment_go);
                    gotoButton.setText(replyMsgAlertInfo.AlertGoButtonText);
                    builder.setView(layout);
                    builder.setCancelable(false);
                    alertDialog = builder.create();

                    alertDialog.show();

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    gotoButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gotoGooglePlay();
                            alertDialog.dismiss();
                            // gotoGooglePlay has just stored Alert as false, so this re-read of
                            // CEStorage picks the layout without the alert.
                            refreshLayoutButton();
                        }
                    });
                }
            } else if (v.getId() == R.id.f_popup_window_buy_vip) {
                replyInterceptPopupWindow.dismiss();
                goBuyVipActivity();
            }
        }
    };


}
