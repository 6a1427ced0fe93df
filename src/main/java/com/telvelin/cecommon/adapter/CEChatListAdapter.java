/*
 * Renders one chat conversation as bubbles: messages from the current user use the right-hand
 * layout and all others the left, chosen through two view types. The constructor reads the
 * messages from MessageStorage once, together with the current user's id and the other user's icon
 * URL. Each getView reuses a ViewHolder, hides every content area, then shows either text with
 * inline emoji images, an audio player, or a photo that opens a detail screen. Tapping any head
 * icon calls the subclass's goUserDetail unless the conversation partner is the current user or
 * user 1.
 */
package com.telvelin.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.activity.ImagesDetailActivity;
import com.telvelin.cecommon.customview.AudioPlayerView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Emoji;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.EmojiHandler;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CEChatListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = CEChatListAdapter.class.getSimpleName();
    private AnimationDrawable playingAnimation;

    protected Activity activity;
    protected Context context;
    protected long userId;
    private List<RichMessage> messages;
    private long myId;
    private String otherUserIcon;

    public CEChatListAdapter(Activity activity, long userId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.userId = userId;

        // list of user message list.
        messages = MessageStorage.inst().getChatMessages(userId, 1, 100);
        myId = MyProfileUtil.myId();

        try {
            // Any exception here leaves the icon URL as an empty string instead of failing
            // construction.
            otherUserIcon = MessageStorage.inst().getUserInfo(userId).IconUrl;
        } catch (Exception e) {
            otherUserIcon = "";
        }
    }

// base adapter

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the current user's own message and 0 is anyone else's; getView uses the same
        // test to choose the layout and the side of the audio animation.
        return messages.get(position).UserId == myId ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view comes only from rows of the same view type, so its holder matches the
        // layout chosen here.
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                convertView = View.inflate(context, R.layout.ce_chat_message_right, null);
            } else {
                convertView = View.inflate(context, R.layout.ce_chat_message_left, null);
            }
            holder = new ViewHolder();

            holder.headIcon = (ImageView) convertView.findViewById(R.id.ce_chat_message_icon);
            holder.image = (ImageView) convertView.findViewById(R.id.ce_chat_message_image);
            holder.imageLayout = convertView.findViewById(R.id.ce_chat_message_image_layout);
            holder.recordingLayout = convertView.findViewById(R.id.ce_chat_message_recording_layout);
            holder.text = (TextView) convertView.findViewById(R.id.ce_chat_message_text);
            holder.audioPlayer = (AudioPlayerView) convertView.findViewById(R.id.ce_chat_message_audio_player);
            holder.chatTime = (TextView) convertView.findViewById(R.id.come_chat_time);

            // Every head icon, left or right, goes to this adapter's onClick.
            holder.headIcon.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still show another message's content, so all three areas are hidden
        // first; text uses INVISIBLE instead of GONE, so it keeps its space in the layout.
        holder.text.setVisibility(View.INVISIBLE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.recordingLayout.setVisibility(View.GONE);

        final RichMessage m = messages.get(position);
        holder.chatTime.setText(StringUtil.getDateDescription(m.Time));

        if (m.UserId == myId) {
            ImageLoader.getInstance().displayImage(MyProfileUtil.myProfile().IconUrl, holder.headIcon, CEOptionsConfig.c_GeneralDisplayImageOptionSameGender);
        } else {
            ImageLoader.getInstance().displayImage(otherUserIcon, holder.headIcon, CEOptionsConfig.c_GeneralDisplayImageOption);
        }

        // Content holds the text, the audio path or the image URL, depending on the type.
        switch (CoreEnums.MessageContentType.valueOf(m.ContentType)) {
            case Txt:
                holder.text.setVisibility(View.VISIBLE);
                Log.d(TAG, "m.Txt:" + m.Content);
                try {
                    handlerEmojiText(holder.text, m.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case Recording:
                holder.recordingLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "m.Recording:" + m.Content);
                // The player is reset before the new path is set, since a recycled row may have
                // held another recording.
                holder.audioPlayer.resetPlayer();
                holder.audioPlayer.setAudioPath(m.Content);
                if (getItemViewType(position) == 1) {
                    holder.audioPlayer.setAudioAnimBackgroundRes(R.drawable.chat_audio_player_anim_right);
                } else {
                    holder.audioPlayer.setAudioAnimBackgroundRes(R.drawable.chat_audio_player_anim_left);
                }
                holder.audioPlayer.setPlayAnimation(true);
                break;
            case Photo:
                holder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(m.Content, holder.image, CEOptionsConfig.c_GeneralDisplayImageOption);
                // A new listener is set on each bind, so a tap opens this row's message m rather
                // than the one the view was first built for.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "on Image click");
                        toImageDetail(view, m);
                    }
                });
                break;
        }

        return convertView;
    }

// others

    // private
    private void toImageDetail(View view, RichMessage m) {
        // Sends the image URL with the tapped view's on-screen x, y, width and height to
        // ImagesDetailActivity, and overridePendingTransition(0, 0) turns off the default window
        // animation.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int width = view.getWidth();
        int height = view.getHeight();

        Bundle extras = new Bundle();
        extras.putString("INTENT_IMAGE_URL_TAG", m.Content);
        extras.putInt("INTENT_IMAGE_X_TAG", location[0]);
        extras.putInt("INTENT_IMAGE_Y_TAG", location[1]);
        extras.putInt("INTENT_IMAGE_W_TAG", width);
        extras.putInt("INTENT_IMAGE_H_TAG", height);

        Intent intent = new Intent(activity, ImagesDetailActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    protected abstract void goUserDetail();

    @Override
    public void onClick(View view) {
        // userId is the conversation partner given to the constructor, not the sender of the
        // tapped row, so both sides' icons lead to the same user.
        if (userId != myId && userId != 1)
            goUserDetail();
    }

    /**
     * Each bracketed token without spaces, such as "[smile]", is compared with every emoji name,
     * brackets included, so a name matches only if it is stored with its brackets. On the first
     * match that emoji's bitmap replaces the token through an ImageSpan drawn at bounds 5,5 to
     * 70,70; tokens with no match stay as plain text.
     */
    private void handlerEmojiText(TextView comment, String content) throws IOException {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Non-greedy, so "[a][b]" gives two tokens instead of one spanning both.
        String regex = "\\[(\\S+?)\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);

        EmojiHandler.EmojiMapAndList emojiMapAndList = EmojiHandler.getInstance().getEmojiMapAndList();
        List<Emoji> emojiList = emojiMapAndList.emojiList;
        Map<String, Bitmap> emojiMap = emojiMapAndList.emojiHashMap;
        while (m.find()) {
            Log.d(TAG, "m:" + m);
            String tempText = m.group();
            Log.d(TAG, "tempText" + tempText);
            for (Emoji emoji : emojiList) {
                Log.d(TAG, "emoji.Name: " + emoji.Name);
                if (tempText.equals(emoji.Name)) {
                    Drawable drawable = new BitmapDrawable(null, emojiMap.get(emoji.Name));
                    drawable.setBounds(5, 5, 70, 70);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        comment.setText(sb);
    }

// class

    private class ViewHolder {
        ImageView headIcon;
        TextView text;
        AudioPlayerView audioPlayer;
        View recordingLayout;
        View imageLayout;
        ImageView image;
        TextView chatTime;
    }
}
