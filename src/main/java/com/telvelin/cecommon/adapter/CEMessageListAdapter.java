/*
 * Backs a list of conversation partners, visitors or gift senders, chosen by the behavior type
 * given to the constructor. In Chat mode, row 0 is a summary row showing up to three visitor
 * avatars, and every later row maps to a user at one index lower. Other modes show only user rows.
 * The user list is read from MessageStorage with blacklisted users removed, once in the
 * constructor and again on the UI thread each time notifyDataSetChanged is called. Row clicks come
 * back to the adapter's own onClick, which reads the ViewHolder stored in the row's tag and hands
 * off to abstract navigation methods that subclasses supply along with the icon resources.
 */
package com.telvelin.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class CEMessageListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = CEMessageListAdapter.class.getSimpleName();

    /**
     * Caches a row's child views together with the position and user id that onClick later reads
     * back from the view tag; visitorLineIcon is only filled for the visitor summary row.
     */
    class ViewHolder {
        RoundedImageView headIcon;
        TextView nameText;
        TextView profileTexts;
        ImageView notReadDot;
        TextView timeText;
        ImageView vipSymbol;
        int position;
        long userId;
        RoundedImageView visitorLineIcon;
    }

    protected Activity activity;
    protected Context context;

    /**
     * The Chat default is always overwritten by the constructor, and getViewTypeCount,
     * getItemViewType, getExtraLineCount and onClick all branch on it.
     */
    private CoreEnums.MessageBehaviorType behaviorType = CoreEnums.MessageBehaviorType.Chat;
    // The filtered users the list view was last told of; refreshed on the UI thread in notifyDataSetChanged.
    private List<ChatUserInfo> users;

    public CEMessageListAdapter(Activity context, CoreEnums.MessageBehaviorType behaviorType) {
        this.activity = context;
        this.context = context;
        this.behaviorType = behaviorType;
        // The first filtered snapshot is built synchronously on the constructing thread, so
        // getCount is valid before any refresh.
        this.users = filterBlacklistUser();
    }

    @Override
    public int getViewTypeCount() {
        // Chat needs two view types because the summary row uses a different layout, and this
        // count must agree with getItemViewType so ListView only offers a convertView of the
        // matching layout.
        return behaviorType == CoreEnums.MessageBehaviorType.Chat ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (behaviorType == CoreEnums.MessageBehaviorType.Chat) {
            // Type 1 marks the visitor summary row at position 0; every other Chat row is a
            // message line of type 0.
            if (position == 0) return 1; else return 0;
        } else
            return 0;
    }

    /**
     * Gives the number of leading rows that are not users, which is subtracted from the position
     * before indexing users; with 5 users in Chat mode, getCount is 6 and position 3 shows
     * users.get(2).
     */
    public int getExtraLineCount() {
        return behaviorType == CoreEnums.MessageBehaviorType.Chat ? 1 : 0;
    }

    /**
     * The user list is refiltered from storage on each notifyDataSetChanged, so the count follows
     * the blacklist as of the last refresh.
     */
    @Override
    public int getCount() {
        return users.size() + getExtraLineCount();
    }

    @Override
    public ChatUserInfo getItem(int position) {
        // Indexes users without any offset, so callers must pass a position already reduced by
        // getExtraLineCount, as getViewForMessageLine does.
        return users.get(position);
    }

    private List<ChatUserInfo> filterBlacklistUser() {
        List<ChatUserInfo> chatUserInfos = MessageStorage.inst().getBehaviorUserInfos(this.behaviorType).list;

        // A new synchronized list is built on every call, so a refresh replaces the users field
        // instead of changing the list already held; storage order is kept.
        List<ChatUserInfo> filterChatUsers = Collections.synchronizedList(new LinkedList<ChatUserInfo>());
        for (ChatUserInfo chatUserInfo : chatUserInfos) {
            if (!CEStorage.inst().isBlacklist(chatUserInfo.UserId)) {
                filterChatUsers.add(chatUserInfo);
            }
        }

        return filterChatUsers;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the read flag that matches the behavior type; a type with no case keeps the default of
     * true, so its row shows no unread dot.
     */
    private boolean getItemReaded(ChatUserInfo chatUserInfo) {
        int readed = CoreEnums.DBReaded.Readed.val();
        boolean mReaded = true;
        switch (behaviorType) {
            case Chat:
                mReaded = (chatUserInfo.MessageReaded == readed);
                break;
            case Visitor:
                mReaded = (chatUserInfo.VisitorReaded == readed);
                break;
            case Gift:
                mReaded = (chatUserInfo.GiftReaded == readed);
                break;
        }
        return mReaded;
    }

   private class VisitorViewHolder extends ViewHolder {
       public List<ImageView> visitorHeadIcons = new LinkedList<ImageView>();

   }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 1 ?
                getViewForVisitorLine(position, convertView, parent) :
                getViewForMessageLine(position, convertView, parent);
    }

    private View getViewForVisitorLine(int position, View convertView, ViewGroup parent) {
        VisitorViewHolder viewHolder = null;
        if (convertView == null) {
            // The holder is only created when a fresh view is inflated; recycled views bring their
            // holder back through the tag.
            convertView = View.inflate(context, R.layout.c_message_recent_visitor_line, null);
            viewHolder = new VisitorViewHolder();
            viewHolder.visitorLineIcon = (RoundedImageView)convertView.findViewById(R.id.ce_message_recent_visitor_line_icon);
            viewHolder.notReadDot = (ImageView)convertView.findViewById(R.id.c_message_recent_visitor_line_notread_dot);
            // Collects the three avatar views whose resource names end in _1 to _3, in that order,
            // so list index 0 shows the first stored visitor.
            for (int i = 1; i <=3; ++i) {
                viewHolder.visitorHeadIcons.add((ImageView)convertView.findViewById(ViewUtil.$id(context, "c_message_recent_visitor_line_head_icon_" + i)));
            }
            convertView.setTag(viewHolder);
            convertView.setOnClickListener(this);
        } else {
            // ListView passes only a convertView of the same view type, so the tag here is the
            // VisitorViewHolder set above.
            viewHolder = (VisitorViewHolder)convertView.getTag();
        }

        // Reads visitor storage whatever the adapter's own type is; unlike the user rows, this
        // list is used as stored, without the blacklist filter.
        MessageStorage.MapAndList vistors = MessageStorage.inst().getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Visitor);
        int visitorCount = vistors.list.size();
        for (int i = 0; i < 3; ++i) {
            ImageView headIcon = viewHolder.visitorHeadIcons.get(i);
            // With 2 visitors, avatars 0 and 1 are shown and avatar 2 is set INVISIBLE, which
            // keeps its space in the layout.
            if(i < visitorCount) {
                headIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(vistors.list.get(i).IconUrl, headIcon, CEOptionsConfig.optionForGender (vistors.list.get(i).Gender));
            } else
                headIcon.setVisibility(View.INVISIBLE);
        }

        viewHolder.visitorLineIcon.setImageResource(getVisitorLineIconRes());
        // The dot follows the visitor storage's unread counter rather than any per-user read flag.
        viewHolder.notReadDot.setVisibility(vistors.unReadCount.get() > 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private View getViewForMessageLine(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.c_message_line, null);

            viewHolder = new ViewHolder();
            viewHolder.headIcon = (RoundedImageView) convertView.findViewById(R.id.c_message_line_head_icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.c_message_line_username);
            viewHolder.notReadDot = (ImageView) convertView.findViewById(R.id.c_message_line_unread_dot);
            viewHolder.profileTexts = (TextView) convertView.findViewById(R.id.c_message_line_profile_line);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.c_message_line_time);
            viewHolder.vipSymbol = (ImageView) convertView.findViewById(R.id.c_message_line_vip_symbol);

            convertView.setTag(viewHolder);
            convertView.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is stored so onClickForChatMode can tell the summary row at 0 apart from
        // user rows.
        viewHolder.position = position;

        // In Chat mode, row 1 maps to users.get(0) because of the summary row.
        ChatUserInfo chatUserInfo = getItem(position - getExtraLineCount());
        ImageLoader.getInstance().displayImage(chatUserInfo.IconUrl, viewHolder.headIcon, CEOptionsConfig.optionForGender(chatUserInfo.Gender));
        boolean mReaded = getItemReaded(chatUserInfo);
        viewHolder.notReadDot.setVisibility(mReaded ? View.INVISIBLE : View.VISIBLE);
        viewHolder.nameText.setText(chatUserInfo.Name);
        viewHolder.profileTexts.setText(getMessageLineProfile(chatUserInfo));
        viewHolder.timeText.setText(StringUtil.getDateDescription(chatUserInfo.LastActiveTime));
        viewHolder.userId = chatUserInfo.UserId;

        // The else branch must reset visibility, because a recycled row may still show the VIP
        // symbol of a previous user.
        if (CoreEnums.VipLevel.isVip(chatUserInfo.VipLevel)) {
            viewHolder.vipSymbol.setVisibility(View.VISIBLE);
            viewHolder.vipSymbol.setImageResource(getVipIconResId(chatUserInfo.VipLevel));
        } else
            viewHolder.vipSymbol.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Joins the formatted age, area, height and weight descriptions with single spaces.
     */
    private String getMessageLineProfile(ChatUserInfo ci) {
        return
                String.format(DatingAppApplication.getAppContext().getString(R.string.age_format), ci.Age) + " " +
                ci.Area + " " +
                ProfileUtil.getHeightDescription(ci) + " " +
                        ProfileUtil.getWeightDescription(ci);
    }

    @Override
    public void notifyDataSetChanged() {
        // With no activity nothing refreshes. Otherwise the refilter and the base notify both run
        // on the UI thread, so the users field is swapped before the list view asks for the new
        // count.
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    users = filterBlacklistUser();
                    CEMessageListAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    private void onClickForVisitorMode(ViewHolder viewHolder) {
        // In Visitor mode, users at DiamondVip or above open the visitor's details; everyone else
        // is sent to the VIP purchase screen.
        if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val()) {
            goUserDetailActivity(viewHolder.userId);
        } else {
            goBuyVipActivity();
        }
    }

    private void onClickForChatMode(ViewHolder viewHolder) {
        if (viewHolder.position == 0) {
            goVisitorActivity(viewHolder.notReadDot);
        } else {
            goChatActivity(viewHolder.userId, viewHolder.notReadDot);
        }
    }

    @Override
    public void onClick(View view) {
        // Both holder classes are tagged on their row views, and VisitorViewHolder extends
        // ViewHolder, so the cast works for either row kind; only Chat and Visitor modes have a
        // click branch.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        switch (behaviorType) {
            case Chat:
                onClickForChatMode(viewHolder);
                break;
            case Visitor:
                onClickForVisitorMode(viewHolder);
                break;
        }
    }

    /**
     * Subclass hooks for navigation; the two methods that take the row's unread-dot view receive
     * it so they can change it.
     */
    public abstract void goVisitorActivity(ImageView notReadDot);

    public abstract void goChatActivity(long otherUserId, ImageView notReadDot);

    public abstract void goBuyVipActivity();

    public abstract void goUserDetailActivity(long otherUserId);

    /**
     * Only called for levels that CoreEnums.VipLevel.isVip accepts.
     */
    public abstract int getVipIconResId(int vipLevel);

    public abstract int getVisitorLineIconRes();

}
