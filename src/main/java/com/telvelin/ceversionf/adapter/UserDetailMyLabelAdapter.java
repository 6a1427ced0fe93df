package com.telvelin.ceversionf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelin.ceversionf.R;

/**
 * A member's labels on the detail page, one selected-looking chip per label (as the show mode of
 * LabelSelectItemAdapter).
 */
public class UserDetailMyLabelAdapter extends BaseAdapter2<String> {

    public UserDetailMyLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ce_inflater_label_item, parent, false);
        }
        TextView labelView = (TextView) convertView.findViewById(R.id.ce_inflater_label_item_view);
        labelView.setBackgroundResource(R.color.label_select_color);
        labelView.setText(getItem(position));
        return convertView;
    }
}
