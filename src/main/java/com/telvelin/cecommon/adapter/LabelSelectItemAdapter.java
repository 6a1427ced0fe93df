/*
 * Shows a list of label strings in one of two modes. In show mode every label is highlighted. In
 * select mode a label is highlighted only if it appears in the member's labels, and the applied
 * color resource id is stored as the view tag. Labels are appended through addLabels, optionally
 * after clearing.
 */
package com.telvelin.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvelin.cecommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签数据适配器
 */
public class LabelSelectItemAdapter extends BaseAdapter {
    private Context context;

    private List<String> labels = new ArrayList<String>();
    /**
     * Holds a copy of the constructor argument; a null argument leaves it empty, so in select mode
     * no label starts highlighted.
     */
    ArrayList<String> memberLabels =new ArrayList<>();
    private boolean isShowLabelAdapter;

    public LabelSelectItemAdapter(Context context,boolean isShowLabelAdapter,ArrayList<String> memberLabels) {
        this.context = context;
        this.isShowLabelAdapter =isShowLabelAdapter;
        if(memberLabels!= null)
            this.memberLabels.addAll(memberLabels);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ce_inflater_label_item, null);
        }

        String label=getItem(position);
        TextView labelView = (TextView) convertView.findViewById(R.id.ce_inflater_label_item_view);

        // Show mode highlights every label, ignores memberLabels and sets no tag.
        if(isShowLabelAdapter){
            labelView.setBackgroundResource(R.color.label_select_color);
            labelView.setText(label);
        } else {
            // The stored color resource id lets the current selected or unselected state be read
            // back from the view itself.
            if(memberLabels.contains(label)){
                labelView.setBackgroundResource(R.color.label_select_color);
                labelView.setTag(R.color.label_select_color);
            } else {
                labelView.setBackgroundResource(R.color.label_un_select_color);
                labelView.setTag(R.color.label_un_select_color);
            }

            labelView.setText(label);
        }

        return convertView;
    }

    public void addLabels(List<String> labels) {
        this.labels.addAll(labels);
    }
    /**
     * isReset clears the list before appending. Neither overload notifies, so a displayed list
     * changes only after notifyDataSetChanged.
     */
    public void addLabels(List<String> labels, boolean isReset) {
        if (isReset)
            this.labels.clear();
        addLabels(labels);
    }
}
