/*
 * Lists stored heart move users in swipeable rows, each of which can reveal a delete button. The
 * swipe base adapter calls generateView to inflate a row and keep its views in a ViewHolder tag,
 * then fillValues, which lets the subclass fill the row and wires the delete button. Confirming
 * the delete dialog removes the user from CEStorage and from the in-memory list, refreshes the
 * list and closes the swipe. Rows come only from addHeartMoveUsers, which appends without
 * notifying.
 */
package com.telvelin.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.storage.CEStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CEHeartMoveListAdapter extends BaseSwipeAdapter {
    public static final String TAG = CEHeartMoveListAdapter.class.getSimpleName();
    protected Context context;
    protected List<ChatUserInfo> heartMoveUsers;

    public CEHeartMoveListAdapter(Context context) {
        this.context = context;
        heartMoveUsers = new ArrayList<>();
    }

// events

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must be the id of the SwipeLayout in the row layout; generateView looks up the same id.
        return R.id.ce_activity_heart_move_item_swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the parent argument is not used.
        View view = View.inflate(context, R.layout.ce_inflater_activity_heart_move_item, null);
        holder.userHead = (RoundedImageView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_head);
        holder.userName = (TextView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_name);
        holder.userAge = (TextView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_age);
        holder.userArea = (TextView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_area);
        holder.userHeight = (TextView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_height);
        holder.userWeight = (TextView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_weight);
        holder.vipLevel = (ImageView) view.findViewById(R.id.ce_inflater_activity_heart_move_user_vip_level);
        holder.loveIconView = (ImageView) view.findViewById(R.id.ce_inflater_activity_heart_move_love_icon);
        holder.deleteButton = view.findViewById(R.id.ce_inflater_activity_heart_move_delete);
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.ce_activity_heart_move_item_swipe_layout);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        fillItemView(position, holder);

        // Set again on each fill so the closure holds this row's current position and holder.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteButtonClick(position, holder);
            }
        });
    }

    /**
     * The subclass sets the row's texts and images from getItem(position).
     */
    protected abstract void fillItemView(int position, ViewHolder holder);

    private void onDeleteButtonClick(final int position, final ViewHolder holder) {
        // Built from the constructor's context, which must be able to show a dialog, such as an
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.are_you_delete);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user is removed before notifyDataSetChanged so the redraw leaves out the
                // row; the cancel button only dismisses.
                removeHeartUser(position);
                notifyDataSetChanged();
                holder.swipeLayout.close(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


// base adapter

    @Override
    public int getCount() {
        return heartMoveUsers.size();
    }

    @Override
    public ChatUserInfo getItem(int position) {
        return heartMoveUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

// others

    public void addHeartMoveUsers(List<ChatUserInfo> heartMoveUsers) {
        // Appends to the current users; callers must call notifyDataSetChanged, and a user passed
        // twice gives two rows.
        this.heartMoveUsers.addAll(heartMoveUsers);
    }

    public void removeHeartUser(int position) {
        // Storage is updated by UserId before the list; an invalid position throws in getItem
        // before either change.
        CEStorage.inst().deleteHeartMoveUser(getItem(position).UserId);
        heartMoveUsers.remove(position);
    }

// class

    public class ViewHolder {
        public SwipeLayout swipeLayout;
        public RoundedImageView userHead;
        public TextView userName;
        public TextView userAge;
        public TextView userArea;
        public TextView userHeight;
        public TextView userWeight;
        public ImageView vipLevel;
        public ImageView loveIconView;
        public View deleteButton;

        protected ViewHolder() {
        }
    }
}
