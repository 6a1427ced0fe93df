/*
 * Shows a title, with the chosen option's key in parentheses, and pops up a single-choice list
 * dialog when tapped. setSelector must run first, because it supplies the list, registers the
 * click handler and picks the starting index. A tap either opens the dialog or, if the user's VIP
 * level is below targetMinVipLevel, starts the buyVipClass activity with the levels that would
 * qualify. Picking a row stores its position in currentSelection, refreshes the label and closes
 * the dialog. The dialog and its adapter are built on the first allowed tap and reused afterwards.
 */
package com.telvelin.cecommon.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.utils.KeyValuePair;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;

import java.util.List;

/**
 * Pop up a list box to choose, used for server parameters handle.
 */
public class ServerParamTextView extends TextView implements View.OnClickListener {
    private List<KeyValuePair<String, String>> selectorList;
    private String serverParamName;
    private Dialog popUp;
    private ListView contentList;
    private ContentListAdapter adapter;
    private String title;
    private Context context;
    private CoreEnums.VipLevel targetMinVipLevel = CoreEnums.VipLevel.None;
    private Class<?> buyVipClass;

    private int oldSelection = 0;
    /**
     * Index into selectorList. setSelector clamps a not-found default to 0, and the list click
     * handler sets it to the tapped row position.
     */
    private int currentSelection = 0;
    /**
     * When true, the label drops the parenthesised key if the selected key equals
     * StringUtil.noPreference().
     */
    private boolean hideNoPreference = true;

    private static final String TAG = ServerParamTextView.class.getSimpleName();

    public ServerParamTextView(Context context) {
        super(context);
        init(context);
    }

    public ServerParamTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServerParamTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Example: for keys [A, B, C] and defaultText "B", the index is 1. For a missing defaultText,
     * indexOfKey gives a negative value, so index 0 is used. An empty list makes updateText fail
     * on get(0).
     */
    public void setSelector(List<KeyValuePair<String, String>> selector, String title, String defaultText) {
        this.selectorList = selector;
        this.title = title;
        this.setOnClickListener(this);
        currentSelection = KeyValuePair.indexOfKey(selector, defaultText);
        if (currentSelection < 0){
            currentSelection = 0;
        }
        oldSelection = currentSelection;
        updateText();
    }

    /**
     * Example: with title "Age" and selected key "18-25", the label reads "Age(18-25)".
     */
    private void updateText(){
        if (hideNoPreference && selectorList.get(currentSelection).key.equals(StringUtil.noPreference())){
            this.setText(title);
        } else {
            this.setText(title + "(" + selectorList.get(currentSelection).key + ")");
        }
    }

    public List<KeyValuePair<String, String>> getSelectorList() {
        return selectorList;
    }

    public void setSelectorList(List<KeyValuePair<String, String>> selectorList) {
        this.selectorList = selectorList;
    }

    public String getServerParamName() {
        return serverParamName;
    }

    public void setServerParamName(String serverParamName) {
        this.serverParamName = serverParamName;
    }

    public CoreEnums.VipLevel getTargetMinVipLevel() {
        return targetMinVipLevel;
    }

    /**
     * set the min vip level for this preference listview can be used
     */
    public void setTargetMinVipLevel(CoreEnums.VipLevel targetMinVipLevel) {
        this.targetMinVipLevel = targetMinVipLevel;
    }

    public void setBuyVipClass(Class<?> buyVipClass) {
        this.buyVipClass = buyVipClass;
    }

    public KeyValuePair<String, String> getCurrentSelection() {
        return selectorList.get(currentSelection);
    }

    @Override
    public void onClick(View view) {
        popUpShow();
    }

    /**
     * Compares the numeric val() of the user's level with the required level, so equal levels are
     * allowed.
     */
    public void popUpShow() {
        if (MyProfileUtil.myVipLevel().val() >= targetMinVipLevel.val()) {
            // Built once; the adapter keeps the list passed here, so a later setSelectorList
            // changes the label and getCurrentSelection but not an already built dialog.
            if (contentList == null){
                contentList = new ListView(context);
                adapter = new ContentListAdapter(context, android.R.layout.simple_list_item_1, selectorList);
                contentList.setAdapter(adapter);
                contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row position equals the list index, because the adapter shows
                        // selectorList in order.
                        currentSelection = i;
                        updateText();
                        popUp.dismiss();
                    }
                });
                popUp = new Dialog(context);
                popUp.setTitle(title);
                popUp.setContentView(contentList);
            }
            popUp.show();

        } else {
            // open buy vip activity
            int[] candidateLevels = new int[CoreEnums.VipLevel.c_MaxValue - targetMinVipLevel.val() + 1];
            for (int i = targetMinVipLevel.val(); i <= CoreEnums.VipLevel.c_MaxValue; i++) {
                candidateLevels[i - targetMinVipLevel.val()] = i;
            }
            // With no buyVipClass set, a tap by an under-level user does nothing.
            if (buyVipClass != null) {
                Intent intent = new Intent(context, buyVipClass);
                intent.putExtra("Levels", candidateLevels);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Draws each row from a custom line layout rather than the resource passed to the constructor,
     * showing the pair's key.
     */
    private class ContentListAdapter extends ArrayAdapter {
        List<KeyValuePair<String, String>> objects;
        private View currentSelect;
        /**
         * Constructor
         *
         * @param context  The current context.
         * @param resource The resource ID for a layout file containing a TextView to use when
         *                 instantiating views.
         * @param objects
         */
        public ContentListAdapter(Context context, int resource, List<KeyValuePair<String, String>> objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(context, R.layout.ce_list_dialog_line, null);
            }
            TextView v = (TextView)convertView.findViewById(R.id.ce_list_dialog_line_text);
            v.setText(objects.get(position).key);
            // Highlight is recomputed on every getView, so reopening the reused dialog marks the
            // latest selection. Colours are opaque ARGB white and black.
            if (position == currentSelection){
                convertView.setBackgroundResource(R.color.ce_theme_color);
                v.setTextColor(0xffffffff);
            } else {
                convertView.setBackgroundResource(R.drawable.shape_ce_list_dialog_selector_bg);
                v.setTextColor(0xff000000);
            }

            return convertView;
        }
    }



}
