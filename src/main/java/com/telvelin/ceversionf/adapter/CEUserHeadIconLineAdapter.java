/*
 * Shows members three to a row as head-icon tiles, each with a name and a recording marker, and
 * hides tiles past the end of the list. Members come in through addData, which appends and
 * refreshes, while resetData only clears. Each tile's tag holds its absolute member index. A tap
 * passes that index to FUserDetailActivity and hands over the member list through the static
 * membersForIntent.
 */
package com.telvelin.ceversionf.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.FUserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CEUserHeadIconLineAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = CEUserHeadIconLineAdapter.class.getSimpleName();

    /**
     * Holds the three tiles of one row, indexed 0 to 2 by slot.
     */
    private static class ViewHolder {
        public ImageView[] iconViews = new ImageView[3];
        public TextView[] textViews = new TextView[3];
        public View[] recordingViews = new View[3];
        public View[] contentView = new View[3];
    }

    private List<Member> members = new ArrayList<Member>();

    private Context context;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Static, so the tile size is computed once, from the first adapter's display, and shared by
     * later instances.
     */
    private static int iconSize = 0;
    public static List<Member> membersForIntent = null;

    public CEUserHeadIconLineAdapter(Activity context) {
        this.context = context.getApplicationContext();
        this.activity = context;
        this.inflater = LayoutInflater.from(context.getApplicationContext());

        if (iconSize == 0) {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // A third of the display width, e.g. a display 1080 pixels wide gives 360, which is
            // used as each tile's minimum height.
            iconSize = size.x / 3;
        }
    }

    @Override
    public int getCount() {
        // Rows are rounded up, e.g. 7 members give 3 rows, and the last row holds one member and
        // two hidden tiles.
        return (int) Math.ceil(members.size() / 3.0);
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ce_user_head_icon_line, null);
            holder = new ViewHolder();
            // Slot p is 0 to 2 for any row, and p plus one names the tile ce_user_head_icon_1 to
            // ce_user_head_icon_3, resolved through ViewUtil.$id; the adapter itself is each
            // tile's click listener.
            for (int i = position * 3; i <= position * 3 + 2; ++i) {
                int p = i - position * 3;

                View contentView = convertView.findViewById(ViewUtil.$id(context, "ce_user_head_icon_" + (p + 1)));
                contentView.setMinimumHeight(iconSize);
                TextView nameText = (TextView) contentView.findViewById(R.id.ce_user_head_icon_text);
                ImageView imageView = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_image);
                ImageView recordingView = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_recoding);

                holder.iconViews[p] = imageView;
                holder.recordingViews[p] = recordingView;
                holder.textViews[p] = nameText;
                holder.contentView[p] = contentView;

                // The bind loop below overwrites this tag with the absolute index, which is what
                // onClick reads.
                contentView.setTag(position);
                contentView.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        for (int i = position * 3; i <= position * 3 + 2; ++i) {
            int p = i - position * 3;
            setHeadIconView(holder, p, i < members.size() ? members.get(i) : null);
            // The tag is set on every call, so a recycled tile reports the member index of its
            // current row, e.g. row 2 slot 1 is tagged 7.
            holder.contentView[p].setTag(i);
        }
        return convertView;
    }

    private void setHeadIconView(ViewHolder holder, int index, Member member) {
        if (member == null) {
            holder.contentView[index].setVisibility(View.INVISIBLE);
        }
        else {
            holder.contentView[index].setVisibility(View.VISIBLE);
            holder.textViews[index].setText(member.Name);
            // The options cache in memory and on disk and show MyProfileUtil's placeholder while
            // the icon loads; they are built anew on each bind.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(MyProfileUtil.placeHolderImageId())
                    .build();
            ImageLoader.getInstance().displayImage(member.IconUrl, holder.iconViews[index],
                    options);
            View recordingView = holder.recordingViews[index];
            // The recording marker shows only for a non-empty Recording; both branches set
            // visibility because tiles are recycled.
            if (StringUtil.isNullOrEmpty(member.Recording)) {
                recordingView.setVisibility(View.INVISIBLE);
            } else {
                recordingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void addData(List<Member> members) {
        if (members != null) {
            this.members.addAll(members);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clears without notifying, so callers must call notifyDataSetChanged or addData afterwards.
     */
    public void resetData() {
        members.clear();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "" + v.getTag());
        Intent intent = new Intent(activity, FUserDetailActivity.class);
        intent.putExtra("HeadIconLineAdapter", true);
        // The tag is read as an Integer member index, and membersForIntent is set to this
        // adapter's own list object, so the detail screen sees later changes to that list.
        intent.putExtra("MemberListStartIndex", (Integer) v.getTag());
        membersForIntent = members;
        activity.startActivity(intent);
    }
}
