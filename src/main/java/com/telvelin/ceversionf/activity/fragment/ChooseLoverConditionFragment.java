/*
 * Builds a form of picker rows for the qualities wanted in a partner, fills each row from the
 * selections saved in CEStorage, and writes the current selections back to CEStorage when the
 * fragment is destroyed. onActivityCreated loads the saved map first, then initProfileLines lays
 * out a basic section and a detail section of ProfileLine rows, each wrapping a
 * NumberPickerEditText tagged with a server parameter name. The list of rows is the state shared
 * between building and saving: onDestroy walks it to turn each editor into a name-to-text pair.
 * The CEConfig.c_IsInternational flag adds five rows, giving fourteen rows instead of nine.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.customview.NumberPickerEditText;
import com.telvelin.cecommon.customview.ServerParamEditText;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.customview.ProfileLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseLoverConditionFragment extends BaseFragment {

    private static final String TAG = ChooseLoverConditionFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.f_fragment_choose_lover_condition, null);
    }

    /**
     * Rows in the order they were added. onDestroy reads their editors back from here, so a row
     * that is shown but not added to this list is never saved.
     */
    private List<ProfileLine> lines = new ArrayList<>();

    /**
     * Saved selections keyed by server parameter name, or null when CEStorage returns nothing;
     * getValue chooses its fallback on that null.
     */
    private HashMap<String, String> chooseLoverConditions;

    /**
     * Container that the titles and rows are appended to; it must be found before initProfileLines
     * runs.
     */
    private LinearLayout profilesLines;

    private Member m;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The map is built only from the editors of the rows built in this run, so keys of rows
        // not built, such as Faith in a non-international build, are not in the map passed to
        // storage.
        List<ServerParamEditText> serverParamEditTexts = ProfileLine.getEditors(lines);

        HashMap<String, String> keyValuePairs = new HashMap<>(serverParamEditTexts.size());
        for (ServerParamEditText serverParamEditText : serverParamEditTexts) {
            // Each editor is keyed by its server parameter name, with its displayed text as the
            // value; if two editors shared a name, the later one would overwrite the earlier.
            keyValuePairs.put(serverParamEditText.getServerParamName(), serverParamEditText.getText().toString());
        }

        CEStorage.inst().setChooseLoverCondition(keyValuePairs);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m = MyProfileUtil.myProfile();

        // Must be read before initProfileLines, because every row takes its starting value from
        // this map through getValue.
        chooseLoverConditions = CEStorage.inst().getChooseLoverCondition();
        Log.d(TAG, "chooseLoverConditions: " + chooseLoverConditions);

        profilesLines = (LinearLayout) $(R.id.f_fragment_choose_lover_condition_lines_layout);
        initProfileLines();

    }

    /**
     * With no saved map at all, every row starts with the "please choose" string. With a saved
     * map, the stored value for key is returned, which is null when that key was never saved, for
     * example "Ethnicity" after a save from a non-international build.
     */
    private String getValue(String key) {
        if (chooseLoverConditions == null) {
            return getActivity().getString(R.string.f_edit_please_choose);
        } else {
            return chooseLoverConditions.get(key);
        }
    }

    private void initProfileLines() {

        TextView textView = (TextView) View.inflate(getContext(), R.layout.f_inflater_edit_profile_text_title, null);
        textView.setText(R.string.f_edit_profile_basic_label);
        profilesLines.addView(textView);

        // One LayoutParams object is shared by all rows: full width and a fixed height from the
        // dimension resource. The section titles are added without it.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.c_eidt_profile_line_height));


        // Each row pairs a label and a hint with a picker whose title, starting value, choice list
        // and server parameter name are set through chained calls. The same name is used by
        // getValue to read the row and by onDestroy to save it.
        final ProfileLine line = new ProfileLine(getContext(), R.string.usually_often_local, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_edit_choose_usually_often_local), getValue("province"), ProfileUtil.getAreaChoiceList())
                .setServerParamName("province"));

        lines.add(line);
        profilesLines.addView(line.view, p);

        // Height and weight pass an extra metrics argument and take their parameter name from
        // ProfileUtil, so the key read here and the key saved in onDestroy come from the same
        // call.
        ProfileLine line1 = new ProfileLine(getContext(), R.string.height, R.string.f_edit_chose_height,
                new NumberPickerEditText(getContext()).setPicker(getString(R.string.f_edit_chose_height), getValue(ProfileUtil.getHeightServerParamName()),
                        ProfileUtil.getHeightChoiceList(), ProfileUtil.getHeightMetrics())
                        .setServerParamName(ProfileUtil.getHeightServerParamName()));

        lines.add(line1);
        profilesLines.addView(line1.view, p);

        ProfileLine line2 = new ProfileLine(getContext(), R.string.income, R.string.f_edit_choose_income,
                new NumberPickerEditText(getContext()).setPicker(getString(R.string.f_edit_choose_income), getValue("income"),
                        ProfileUtil.getIncomeChoiceList())
                        .setServerParamName("income"));

        lines.add(line2);
        profilesLines.addView(line2.view, p);

        ProfileLine line3 = new ProfileLine(getContext(), R.string.education, R.string.f_edit_please_choose_education,
                new NumberPickerEditText(getContext()).setPicker(getString(R.string.f_edit_please_choose_education), getValue("education"),
                        ProfileUtil.getEducationChoiceList())
                        .setServerParamName("education"));

        lines.add(line3);
        profilesLines.addView(line3.view, p);

        ProfileLine line4 = new ProfileLine(getContext(), R.string.work, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_edit_please_choose_work), getValue("work"), ProfileUtil.getWorkChoiceList())
                .setServerParamName("work"));

        lines.add(line4);
        profilesLines.addView(line4.view, p);

        ProfileLine line5 = new ProfileLine(getContext(), R.string.body_type, R.string.f_select_weight,
                new NumberPickerEditText(getContext()).setPicker(getString(R.string.f_select_weight), getValue(ProfileUtil.getWeightServerParamName()),
                        ProfileUtil.getWeightChoiceList(), ProfileUtil.getWeightMetrics())
                        .setServerParamName(ProfileUtil.getWeightServerParamName()));

        lines.add(line5);
        profilesLines.addView(line5.view, p);

        // International builds add Ethnicity and Language to the basic section, after the six rows
        // that every build shows.
        if (CEConfig.c_IsInternational) {

            ProfileLine line6 = new ProfileLine(getContext(), R.string.race, R.string.f_select_race, new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_race), getValue("Ethnicity"), ProfileUtil.getEthnicityChoiceList())
                    .setServerParamName("Ethnicity"));

            lines.add(line6);
            profilesLines.addView(line6.view, p);

            ProfileLine line7 = new ProfileLine(getContext(), R.string.language, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_language), getValue("Language"), ProfileUtil.getLanguageChoiceList())
                    .setServerParamName("Language"));

            lines.add(line7);
            profilesLines.addView(line7.view, p);
        }

        // Second title; rows added after it form the detail section.
        TextView textView1 = (TextView) View.inflate(getContext(), R.layout.f_inflater_edit_profile_text_title, null);
        textView1.setText(R.string.f_edit_profile_detail_label);
        profilesLines.addView(textView1);

        // 国际版本
        if (CEConfig.c_IsInternational) {
            ProfileLine line6 = new ProfileLine(getContext(), R.string.faith, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_language), getValue("Faith"), ProfileUtil.getFaithChoiceList())
                    .setServerParamName("Faith"));

            lines.add(line6);
            profilesLines.addView(line6.view, p);

            ProfileLine line7 = new ProfileLine(getContext(), R.string.hair_color, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_language), getValue("HairColor"), ProfileUtil.getHairColorChoiceList())
                    .setServerParamName("HairColor"));

            lines.add(line7);
            profilesLines.addView(line7.view, p);

            ProfileLine line8 = new ProfileLine(getContext(), R.string.eye_color, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_language), getValue("EyeColor"), ProfileUtil.getEyeColorChoiceList())
                    .setServerParamName("EyeColor"));

            lines.add(line8);
            profilesLines.addView(line8.view, p);
        }

        // The names line6 to line8 were declared inside the if blocks above, whose scope has
        // ended, so they can be declared again for the three rows that every build shows.
        ProfileLine line6 = new ProfileLine(getContext(), R.string.smoking, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_smoking), getValue("Smoking"), ProfileUtil.getSmokingChoiceList())
                .setServerParamName("Smoking"));

        lines.add(line6);
        profilesLines.addView(line6.view, p);

        ProfileLine line7 = new ProfileLine(getContext(), R.string.drinking, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_drinking), getValue("Drinking"), ProfileUtil.getDrinkingChoiceList())
                .setServerParamName("Drinking"));

        lines.add(line7);
        profilesLines.addView(line7.view, p);

        ProfileLine line8 = new ProfileLine(getContext(), R.string.naken, R.string.f_edit_please_choose, new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_naken), getValue("naken"), ProfileUtil.getNakenChoiceList())
                .setServerParamName("naken"));

        lines.add(line8);
        profilesLines.addView(line8.view, p);


    }
}
