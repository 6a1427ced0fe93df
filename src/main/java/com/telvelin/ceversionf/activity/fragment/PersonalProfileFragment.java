/*
 * Lets the signed-in user edit their own profile on one screen. onActivityCreated loads the stored
 * profile into m and wires the recording, introduction and label areas to activities started for
 * result. initProfileLines seeds each field editor with m's current value and collects it in
 * editors, and the rows it builds in code are then added to a layout. onActivityResult handles the
 * three request codes: a recording path is uploaded, an introduction is shown, and chosen labels
 * are shown and sent to the server at once. The field editors are only sent together from
 * onDestroy through saveProfile, and each server answer is stored through CEStorage.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.activity.CELabelActivity;
import com.telvelin.cecommon.activity.CERecordingActivity;
import com.telvelin.cecommon.adapter.LabelSelectItemAdapter;
import com.telvelin.cecommon.customview.DatePickerEditText;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.customview.NumberPickerEditText;
import com.telvelin.cecommon.customview.ServerParamEditText;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.IntroductionActivity;
import com.telvelin.ceversionf.customview.ProfileLine;
import com.telvelin.ceversionf.util.ProfileInterceptUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PersonalProfileFragment extends BaseFragment
{
    private static final String TAG = PersonalProfileFragment.class.getSimpleName();
    /**
     * Request codes tell onActivityResult which started activity is answering; they only need to
     * differ from each other.
     */
    private static final int c_RequestCodeForRecording = 1;
    private static final int c_RequestCodeForIntroduction = 5;
    private static final int c_RequestCodeForLabels = 10;
    private ImageView recordingIcon;
    private TextView clickToRecordingView;
    /**
     * Profile being edited: set from MyProfileUtil.myProfile() when the activity is created, and
     * replaced by the server's answer after a label change.
     */
    private Member m;
    private TextView introductionTextView;
    private LinearLayout profilesLines;
    /**
     * Rows built in code rather than in the layout; onActivityCreated adds their views to
     * profilesLines, and initProfileLines appends their editors to editors.
     */
    private List<ProfileLine> lines = new ArrayList<>();
    /**
     * Every editor whose value saveProfile hands to the server, each tagged with its server
     * parameter name.
     */
    private List<ServerParamEditText> editors = new ArrayList<>();
    private ExpandableGridView labelsList;
    private TextView selectLabelView;
    private ImageView selectLabelImageView;
    /**
     * Labels last shown, taken from m.Labels at start or from the label activity's result.
     */
    private List<String> labels;
    private LabelSelectItemAdapter labelAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_fragment_edit_personal_profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m = MyProfileUtil.myProfile();
        // Raises the modify-profile flag in storage as soon as the screen opens; a successful save
        // raises it again.
        CEStorage.inst().setIsModifyProfile(true);
        $(R.id.f_fragment_edit_personal_profile_to_recording_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CERecordingActivity.class);
                // The extra is passed for CERecordingActivity to read; its answer comes back to
                // onActivityResult under c_RequestCodeForRecording.
                intent.putExtra("fromEditProfile",true);
                startActivityForResult(intent, c_RequestCodeForRecording);
            }
        });

        clickToRecordingView = (TextView) $(R.id.f_fragment_edit_personal_profile_to_recording_button);
        recordingIcon = (ImageView)$(R.id.f_fragment_edit_personal_profile_to_recording_icon);
        introductionTextView=(TextView)$(R.id.f_fragment_edit_personal_input_introduction_button);
        introductionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置介绍
                Intent intent = new Intent(getActivity(),IntroductionActivity.class);
                startActivityForResult(intent, c_RequestCodeForIntroduction);
            }
        });

        // With a non-empty recording the prompt is hidden and the icon shown; INVISIBLE keeps the
        // prompt's space, so the row does not shift. sendVoice makes the same switch after an
        // upload succeeds.
        if(!StringUtil.isNullOrEmpty(m.Recording)){
            clickToRecordingView.setVisibility(View.INVISIBLE);
            recordingIcon.setVisibility(View.VISIBLE);
        }
        else {
            clickToRecordingView.setVisibility(View.VISIBLE);
            recordingIcon.setVisibility(View.INVISIBLE);
        }

        profilesLines =(LinearLayout) $(R.id.f_fragment_edit_personal_lines_layout);
        labelsList = (ExpandableGridView)$(R.id.f_include_intercept_select_label_list);
        labelAdapter = new LabelSelectItemAdapter(getActivity(),true,null);
        labelsList.setAdapter(labelAdapter);
        selectLabelView =(TextView)$(R.id.f_include_intercept_select_label);
        selectLabelImageView = (ImageView)$(R.id.f_include_intercept_select_label_right_arrow);
        // Must come after the views above are looked up, because it writes into
        // introductionTextView, and before the loop below, which adds only the rows it puts in
        // lines.
        initProfileLines();
        // Each code-built row gets full width and the fixed line height from resources.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.c_eidt_profile_line_height));

        for(int i=0;i<lines.size();i++){
            profilesLines.addView(lines.get(i).view,p);
        }

        // The label area and every label cell open the same picker, so tapping one label edits the
        // whole set rather than selecting it.
        $(R.id.f_include_intercept_select_label_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLabelActivity();
            }
        });

        labelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goLabelActivity();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are independent; each needs its own request code, and a result with no
        // data is ignored.
        if (requestCode == c_RequestCodeForRecording
                && resultCode == CERecordingActivity.c_RecordingPResultCode
                && data != null) {
            String recordingPath = data.getStringExtra("recordingPath");
            if (recordingPath != null)
            {
                sendVoice(recordingPath);
            }
        }
        if (requestCode == c_RequestCodeForIntroduction
                && resultCode == IntroductionActivity.c_ResultCodeForIntroduction
                && data != null) {
            String introduction = data.getStringExtra("introduction");
            // The introduction is only shown here; nothing in this class sends it.
            introductionTextView.setText(introduction);
        }

        // Unlike the two branches above, no result code is checked: any answer carrying data
        // counts.
        if (requestCode == c_RequestCodeForLabels && data != null) {
            labels = data.getStringArrayListExtra("label");
            // A missing or empty list leaves both the display and the server unchanged.
            if (labels != null && !labels.isEmpty()) {
                refreshLabels(labels);
                // Labels are sent at once, apart from saveProfile. On success the answer replaces
                // both the stored profile and m, so a later goLabelActivity passes the new set.
                ServerUtil_UserV2.SetProfileLabel(labels, new IServerRequestHandler<Member>() {
                    @Override
                    public void success(Member data) {
                        CEStorage.inst().setProfile(data);
                        m = data;
                    }

                    @Override
                    public void fail(Request request, @Nullable
                            Response response, Exception exception) {
                        showToast(R.string.send_fail);
                    }
                },null);
            }
        }
    }
    /**
     * Posts the update through runOnUiThread. With an empty list nothing changes; otherwise the
     * label grid is shown and the placeholder text and arrow are hidden.
     */
    private void refreshLabels(final List<String> labels){
        if (labels.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    labelAdapter.addLabels(labels, true);
                    labelsList.setVisibility(View.VISIBLE);
                    selectLabelView.setVisibility(View.GONE);
                    selectLabelImageView.setVisibility(View.GONE);
                    labelAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Passes m's current labels as "ExtraLabels" so the picker can start from them; if m.Labels is
     * null the extra is left out. It reads m, not the labels field, so a newly chosen set reaches
     * the picker only after the server's answer has updated m.
     */
    private void goLabelActivity() {
        Intent intent = new Intent(getActivity(), CELabelActivity.class);
        ArrayList<String> labels = new ArrayList<String>();
        if (m.Labels != null) {
            Collections.addAll(labels, m.Labels);
            intent.putStringArrayListExtra("ExtraLabels", labels);
        }
        startActivityForResult(intent, c_RequestCodeForLabels);
    }



    /**
     * Uploads the file at path as a Recording object; the answer is the updated profile, which is
     * stored before the prompt is swapped for the icon.
     */
    private void sendVoice(final String path) {
        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.Recording,new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                CEStorage.inst().setProfile(data);
                // Left before the upload answered: the profile is stored, there is no view to update.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickToRecordingView.setVisibility(View.INVISIBLE);
                        recordingIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                // On failure only a toast appears, and the prompt and icon keep their current
                // state.
                showToast(R.string.upload_fail);
            }
        },getContext());
    }

    /**
     * Hands every editor to SetProfile in one call; a false return is treated as nothing changed
     * and is only logged.
     */
    private void saveProfile(){
        boolean changed = ServerUtil_UserV2.SetProfile(editors,
                new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                // After a successful save the stored profile is replaced, the modify flag is
                // raised, and ProfileInterceptUtil is told to refresh its profile ratio.
                CEStorage.inst().setProfile(data);
                CEStorage.inst().setIsModifyProfile(true);
                ProfileInterceptUtil.getInstance().setNeedRefreshProfileRation(true);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.send_fail);
            }
        }, null);
        if (!changed) {
            Log.d(TAG, "profile not changed, skip save!");
        }
    }

    /**
     * Seeds each editor with m's current value and its server parameter name. Editors from the
     * layout are added to editors first, then labels are shown, then rows are built in code, and
     * their editors are appended last.
     */
    private void initProfileLines(){
        boolean isInternational = CEConfig.c_IsInternational;

        // Introduction
        introductionTextView.setText(m.Description);

        // nick name
        ServerParamEditText nickname = (ServerParamEditText) $(R.id.f_include_intercept_input_nickname);
        nickname.setOldText(m.Name)
                .setServerParamName("name");
        editors.add(nickname);

        // birthday
        DatePickerEditText birthday = (DatePickerEditText) $(R.id.f_include_intercept_input_birthday);
        birthday.setPicker(getString(R.string.f_intercept_select_birthday_title), m.Birthday)
                .setServerParamName("birthday");
        editors.add(birthday);

        // 常在地
        NumberPickerEditText oftenLocal = (NumberPickerEditText) $(R.id.f_include_intercept_input_often_local);
        oftenLocal.setPicker(getString(R.string.f_edit_choose_usually_often_local), m.Area, ProfileUtil.getAreaChoiceList())
                .setServerParamName("province");
        editors.add(oftenLocal);

        // 身高
        NumberPickerEditText height = (NumberPickerEditText) $(R.id.f_include_intercept_select_height);
        // Height takes its description, choices, metrics and parameter name all from ProfileUtil,
        // so the unit and the name sent are not fixed here; body type below follows the same
        // pattern with weight.
        height.setPicker(getString(R.string.f_edit_chose_height), ProfileUtil.getHeightDescription(m), ProfileUtil.getHeightChoiceList(), ProfileUtil.getHeightMetrics())
                .setServerParamName(ProfileUtil.getHeightServerParamName());
        editors.add(height);

        // 收入
        NumberPickerEditText income = (NumberPickerEditText) $(R.id.f_include_intercept_select_income);
        income.setPicker(getString(R.string.f_edit_choose_income), m.Income, ProfileUtil.getIncomeChoiceList())
                .setServerParamName("income");
        editors.add(income);

        // 学历
        NumberPickerEditText education = (NumberPickerEditText) $(R.id.f_include_intercept_select_education);
        education.setPicker(getString(R.string.f_edit_please_choose), m.Education, ProfileUtil.getEducationChoiceList())
                .setServerParamName("education");
        editors.add(education);

        // 行业
        NumberPickerEditText work = (NumberPickerEditText) $(R.id.f_include_intercept_select_work);
        work.setPicker(getString(R.string.f_edit_please_choose), m.Work, ProfileUtil.getWorkChoiceList())
                .setServerParamName("work");
        editors.add(work);

        // 星座
        NumberPickerEditText constellation = (NumberPickerEditText) $(R.id.f_include_intercept_select_constellation);
        constellation.setPicker(getString(R.string.f_edit_please_choose_constellation), m.Constellation, ProfileUtil.getConstellationChoiceList())
                .setServerParamName("constellation");
        editors.add(constellation);

        // 身材
        NumberPickerEditText bodyType = (NumberPickerEditText) $(R.id.f_include_intercept_select_body_type);
        bodyType.setPicker(getString(R.string.f_edit_please_choose), ProfileUtil.getWeightDescription(m), ProfileUtil.getWeightChoiceList(), ProfileUtil.getWeightMetrics())
                .setServerParamName(ProfileUtil.getWeightServerParamName());
        editors.add(bodyType);

        // Labels
        if (m.Labels != null) {
            // Arrays.asList gives a fixed-size list backed by m.Labels; refreshLabels only reads
            // it.
            labels = Arrays.asList(m.Labels);
            refreshLabels(labels);
        }


        // 种族、语言、信仰、发色、瞳色(国际版)
        if(isInternational){
            ProfileLine line = new ProfileLine(getContext(),R.string.race,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_race),m.Ethnicity,ProfileUtil.getEthnicityChoiceList())
                    .setServerParamName("Ethnicity"));
            lines.add(line);

            line = new ProfileLine(getContext(),R.string.language,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_select_language),m.Language,ProfileUtil.getLanguageChoiceList())
                    .setServerParamName("Language"));
            lines.add(line);

            line = new ProfileLine(getContext(),R.string.faith,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_edit_please_choose),m.Faith,ProfileUtil.getFaithChoiceList())
                    .setServerParamName("Faith"));
            lines.add(line);

            line = new ProfileLine(getContext(),R.string.hair_color,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_edit_please_choose),m.HairColor,ProfileUtil.getHairColorChoiceList())
                    .setServerParamName("HairColor"));
            lines.add(line);

            line = new ProfileLine(getContext(),R.string.eye_color,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                    .setPicker(getString(R.string.f_edit_please_choose),m.EyeColor,ProfileUtil.getEyeColorChoiceList())
                    .setServerParamName("EyeColor"));
            lines.add(line);
        }
        // 吸烟、喝酒、裸照
        ProfileLine line = new ProfileLine(getContext(),R.string.smoking,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_smoking),m.Smoking,ProfileUtil.getSmokingChoiceList())
                .setServerParamName("Smoking"));
        lines.add(line);

        line = new ProfileLine(getContext(),R.string.drinking,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_drinking),m.Drinking,ProfileUtil.getDrinkingChoiceList())
                .setServerParamName("Drinking"));
        lines.add(line);

        line = new ProfileLine(getContext(),R.string.naken,R.string.f_edit_please_choose,new NumberPickerEditText(getContext())
                .setPicker(getString(R.string.f_select_naken),m.Naken,ProfileUtil.getNakenChoiceList())
                .setServerParamName("naken"));
        lines.add(line);

        // Appended after all rows are built, so saveProfile sends the code-built fields along with
        // the layout ones.
        editors.addAll(ProfileLine.getEditors(lines));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment is what submits the field edits; leaving the screen is the save
        // action.
        saveProfile();
    }
}
