/*
 * Shows a batch of members as rows, each with a head icon loaded by ImageLoader and a line
 * combining the formatted age with a height description; members are only ever appended.
 */
package com.telvelin.ceversionf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.data.Member;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.ceversionf.R;

import java.util.ArrayList;
import java.util.List;

public class BatchSayHiAdapter extends BaseAdapter {
    private ArrayList<Member> batchSayHiMembers = new ArrayList<Member>();
    private Context context;

    public BatchSayHiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the list after
     * adding.
     */
    public void addSayHiMember(List<Member> membersToSend) {
        batchSayHiMembers.addAll(membersToSend);

    }

    @Override
    public int getCount() {
        return batchSayHiMembers.size();
    }

    @Override
    public Member getItem(int position) {
        // Positions map one to one onto members, so a position past the list size throws
        // IndexOutOfBoundsException.
        return batchSayHiMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the child views are looked up again on every bind
        // because no holder is stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.f_inflater_batch_hi_item, null);
        }
        RoundedImageView headIcon = (RoundedImageView) convertView
                .findViewById(R.id.f_inflater_batch_say_hi_head_icon);
        CheckBox box = (CheckBox) convertView
                .findViewById(R.id.f_inflater_batch_say_hi_check_box);
        TextView sayHiTextView = (TextView) convertView
                .findViewById(R.id.f_inflater_batch_say_hi_text_view);

        Member sayHiMember = batchSayHiMembers.get(position);
        ImageLoader.getInstance().displayImage(sayHiMember.IconUrl, headIcon,
                CEOptionsConfig.c_GeneralDisplayImageOption);

        // The age goes through the f_age_format string, then a space and ProfileUtil's height text
        // follow, so each row shows age first and height second.
        sayHiTextView.setText(String.format(context.getString(R.string.f_age_format),
                sayHiMember.Age)
                + " " + ProfileUtil.getHeightDescription(sayHiMember));

        return convertView;

    }

}
