/*
 * Lays out members three per row as head icons, each showing a name, an image fetched with the
 * image loader and an optional recording badge. Subclasses supply the badge drawable and the
 * detail activity to open. addData appends members and refreshes the list. A tap on an icon
 * publishes the whole member list through the static membersForIntent field, then starts the
 * detail activity with that icon's absolute member index as the start position.
 */
package com.telvelin.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CEUserHeadIconLineAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = CEUserHeadIconLineAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<Member> members = new ArrayList<>();
    /**
     * Shared by every instance and set only once, by the first adapter built, to a third of the
     * display width in pixels. Each cell uses it as its minimum height: a 1080 px wide screen
     * gives 360.
     */
    private static int iconSize = 0;
    private Context context;
    private Activity activity;
    /**
     * Each icon tap points this at the adapter's own member list, the same object rather than a
     * copy, so the detail activity can read it. Later addData or resetData calls change what it
     * holds.
     */
    public static List<Member> membersForIntent = null;


    public CEUserHeadIconLineAdapter(Activity activity) {
        super();
        this.context = activity.getApplicationContext();
        this.activity = activity;
        inflater = LayoutInflater.from(context);

        if (iconSize == 0) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            iconSize = size.x / 3;
        }
    }

    @Override
    public int getCount() {
        // Rows hold three members, rounded up: 7 members give ceil(7/3.0) = 3 rows, with one icon
        // in the last row. An empty list gives 0 rows.
        return (int) Math.ceil(members.size() / 3.0);
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int rowPosition, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View convertView;
        // Only a new row inflates the layout and wires up its three cells. A recycled row reuses
        // the holder stored in its tag, because its cell views and click listener do not change.
        if (view == null) {
            convertView = inflater.inflate(R.layout.ce_user_head_icon_line, null);
            holder = new ViewHolder();
            for (int memberPosition = rowPosition * 3; memberPosition <= rowPosition * 3 + 2; memberPosition++) {
                int index = memberPosition - rowPosition * 3;

                // Cells are looked up by the names ce_user_head_icon_1 to ce_user_head_icon_3,
                // built from the 0 to 2 index.
                View contentView = convertView.findViewById(
                        ViewUtil.$id(context, "ce_user_head_icon_" + (index + 1)));

                contentView.setMinimumHeight(iconSize);
                TextView nameText = (TextView) contentView.findViewById(R.id.ce_user_head_icon_text);
                ImageView iconImage = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_image);
                ImageView recordingView = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_recoding);

                holder.iconViews[index] = iconImage;
                holder.recordingViews[index] = recordingView;
                holder.textViews[index] = nameText;
                holder.contentView[index] = contentView;
                contentView.setTag(rowPosition);
                contentView.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (ViewHolder) convertView.getTag();
        }

        // Every cell is bound on each call, recycled or not, so a reused row shows the members for
        // its new position. Slots past the end of the list get null.
        for (int memberPosition = rowPosition * 3; memberPosition <= rowPosition * 3 + 2; memberPosition++) {
            int index = memberPosition - rowPosition * 3;
            setHeadIconView(holder, index,
                    memberPosition < members.size() ? members.get(memberPosition) : null);
            // Replaces the row tag set at inflation with the absolute member index, for example 7
            // for row 2, cell 1. onClick passes this value as the start index.
            holder.contentView[index].setTag(memberPosition);
        }

        return convertView;
    }

    private void setHeadIconView(ViewHolder holder, int index, Member member) {
        // Empty trailing slots become INVISIBLE rather than GONE, so they keep their space and the
        // remaining icons stay in their columns.
        if (member == null) {
            holder.contentView[index].setVisibility(View.INVISIBLE);
        } else {
            holder.contentView[index].setVisibility(View.VISIBLE);
            holder.textViews[index].setText(member.Name);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(MyProfileUtil.placeHolderImageId())
                    .build();
            ImageLoader.getInstance().displayImage(member.IconUrl, holder.iconViews[index], options);

            ImageView recordingView = holder.recordingViews[index];
            // The badge appears only when Recording is non-empty. If the subclass returns 0, the
            // layout's own image is left in place.
            if (StringUtil.isNullOrEmpty(member.Recording)) {
                recordingView.setVisibility(View.INVISIBLE);
            } else {
                recordingView.setVisibility(View.VISIBLE);
                if (getRecordingIconRes() != 0) {
                    recordingView.setImageResource(getRecordingIconRes());
                }
            }
        }
    }

    public abstract int getRecordingIconRes();

    public abstract Class<?> getUserDetailActivityClass();

    /**
     * Appends rather than replaces, then notifies so the row count is recomputed.
     */
    public void addData(List<Member> members) {
        this.members.addAll(members);
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; the list view refreshes on the next addData call or an explicit
     * notifyDataSetChanged.
     */
    public void resetData() {
        this.members.clear();
    }


    /**
     * Each array is indexed by the cell's 0 to 2 position within the row.
     */
    private static class ViewHolder {
        public ImageView[] iconViews;
        public TextView[] textViews;
        public ImageView[] recordingViews;
        public View[] contentView;

        public ViewHolder() {
            iconViews = new ImageView[3];
            textViews = new TextView[3];
            recordingViews = new ImageView[3];
            contentView = new View[3];
        }
    }

    @Override
    public void onClick(View v) {
        // The view tag is the absolute member index set in getView. The member list itself travels
        // through membersForIntent, not through the intent.
        final Intent intent = new Intent(activity, getUserDetailActivityClass());
        intent.putExtra("ExtraFromNearbyFragment", true);
        intent.putExtra("ExtraMemberListStartIndex", (Integer) v.getTag());
        membersForIntent = members;
        activity.startActivity(intent);
    }
}
