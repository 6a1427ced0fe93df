/*
 * Lets the user choose up to six profile labels from two grids, one fed by label choice list 1 and
 * one by list 2. Labels passed in through the ExtraLabels extra start out selected. Both grids
 * share onItemClick, which toggles a label and updates the selected list. Confirm returns that
 * list as the "label" extra with result code 9; cancel finishes without a result.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.adapter.LabelSelectItemAdapter;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.utils.KeyValuePair;
import com.telvelin.cecommon.utils.ProfileUtil;

import java.util.ArrayList;

public class CELabelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CELabelActivity.class.getSimpleName();
    public static final String c_ExtraLabels = "ExtraLabels";
    public static final String c_SelectLabelsArray = "label";
    /**
     * Custom result code; the caller has to match resultCode 9 to read the labels.
     */
    public static final int c_ResultCodeForLabels = 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_label);

        ArrayList<String> memberLabels = getIntent().getStringArrayListExtra(
                c_ExtraLabels);
        if (memberLabels != null) {
            // The incoming labels seed the selection, so they count toward the six-label limit
            // from the start.
            labels.addAll(memberLabels);
        }

        ($(R.id.f_include_intercept_labels_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CELabelActivity.this.finish();
            }
        });
        ($(R.id.f_include_intercept_label_confirm_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The whole current selection is returned, including labels that came in through
                // the extra and were not deselected.
                intent.putStringArrayListExtra(c_SelectLabelsArray,labels);
                setResult(c_ResultCodeForLabels,intent);
                finish();
            }
        });

        ExpandableGridView characterLabels = $(R.id.f_include_intercept_label_character_list);
        characterLabels.setOnItemClickListener(this);
        ExpandableGridView bodyDescriptionLabels = $(R.id.f_include_intercept_label_body_description_list);
        // Both grids use this activity as their click listener, so one shared labels list covers
        // both groups.
        bodyDescriptionLabels.setOnItemClickListener(this);

        LabelSelectItemAdapter characterLabelsAdapter = new LabelSelectItemAdapter(this, false,
                                                                                   memberLabels);
        characterLabelsAdapter.addLabels(KeyValuePair.keyList(ProfileUtil.getLabelChoiceList(1)));
        characterLabels.setAdapter(characterLabelsAdapter);

        LabelSelectItemAdapter bodyDescriptionLablesAdapter = new LabelSelectItemAdapter(this, false, memberLabels);
        bodyDescriptionLablesAdapter.addLabels(KeyValuePair.keyList(ProfileUtil.getLabelChoiceList(2)));
        bodyDescriptionLabels.setAdapter(bodyDescriptionLablesAdapter);
    }

    /**
     * Selected label texts in the order they were picked; onItemClick never adds a duplicate.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String label = ((TextView) view).getText().toString();
        // Each item view's tag must be an Integer holding the colour resource of its current
        // state; the handler reads it to tell selected from unselected.
        int tag = (Integer) view.getTag();
        // A selected item goes back to the unselected colour and tag, and its text is removed from
        // labels.
        if (tag == R.color.label_select_color) {
            view.setBackgroundResource(R.color.label_un_select_color);
            view.setTag(R.color.label_un_select_color);
            if(labels.contains(label)){
                labels.remove(label);
            }
        } else {
            // A label already in the list is ignored even if its view shows as unselected, so it
            // cannot be added twice.
            if(!labels.contains(label)) {
                // The limit is six: with six labels chosen, tapping a seventh shows a toast and
                // leaves that item unselected and unchanged.
                if (labels.size() >= 6) {
                    showToast(R.string.select_label_count_most);
                } else {
                    labels.add(label);
                    view.setBackgroundResource(R.color.label_select_color);
                    view.setTag(R.color.label_select_color);
                }
            }
        }
    }
}
