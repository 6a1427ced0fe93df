/*
 * Fills in the navigation and icon hooks of the shared message list adapter for this app variant.
 * Each go method starts a variant activity with the extras that screen reads. The icon methods
 * return drawable ids from this module's resources.
 */
package com.telvelin.ceversionf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.telvelin.cecommon.adapter.CEMessageListAdapter;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.activity.FChatActivity;
import com.telvelin.ceversionf.activity.FUserDetailActivity;
import com.telvelin.ceversionf.activity.FVisitorsActivity;

public class MessageListAdapter extends CEMessageListAdapter implements View.OnClickListener {


    public MessageListAdapter(Activity activity, CoreEnums.MessageBehaviorType type) {
        super(activity, type);
        // Sets the inherited context and activity fields to the same activity. Every later
        // startActivity call and resource lookup depends on them.
        this.context = activity;
        this.activity = activity;
    }

    @Override
    public void goChatActivity(final long userId, ImageView notReadDot) {
        Intent intent = new Intent(activity,FChatActivity.class);
        intent.putExtra("UserId", userId);
        activity.startActivity(intent);
        if(notReadDot.getVisibility() == View.VISIBLE) {
            // mark the conversation as read shortly after opening the chat
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageStorage.inst().markAsRead(userId);
                }
            }, 1000);
        }
    }


    @Override
    public void goVisitorActivity(ImageView notReadDot) {
        Intent intent = new Intent(activity, FVisitorsActivity.class);
        activity.startActivity(intent);
        // Hides the dot at once on the view itself. Nothing in storage is updated here.
        notReadDot.setVisibility(View.INVISIBLE);
    }

    @Override
    public void goUserDetailActivity(long userId) {
        Intent userDetailIntent = new Intent(activity, FUserDetailActivity.class);
        // The user detail screen reads the id under "MemberId", not the "UserId" key the chat
        // screen uses.
        userDetailIntent.putExtra("MemberId", userId);
        activity.startActivity(userDetailIntent);
    }


    @Override
    public void goBuyVipActivity() {
        Intent buyIntent = new Intent(this.context, BuyVipActivity.class);
        // Restricts the purchase screen to the two levels passed, Diamond and Top.
        buyIntent.putExtra("Levels", new int[] {CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        this.context.startActivity(buyIntent);

    }


    @Override
    public int getVisitorLineIconRes() {
        return R.drawable.f_recent_visitor_icon;
    }

    @Override
    public int getVipIconResId(int vipLevel) {
        // Builds the drawable name from the level, so level 3 looks up "f_vip_icon_square_3".
        return ViewUtil.$drawable(context, "f_vip_icon_square_"+vipLevel);
    }


}
