/*
 * Works out which basic profile fields the signed-in member still lacks and takes them through a
 * chain of one-question dialogs. Each answer is saved to the server, and a profile completion
 * percentage is recomputed. A single shared instance holds the pending queue of InterceptItem
 * entries, the fragment used to start the avatar upload, a cached completion rate with a flag that
 * marks it stale, and an optional listener. showInterceptDialogs builds the queue from
 * filterNotEditProfileItem and getInterceptItems, then showInterceptDialog pops one entry at a
 * time; each dialog's confirm or skip button pops the next one. A confirmed answer goes through
 * setProfile, whose success callback stores the returned Member, marks the rate stale and passes
 * the fresh rate to the listener.
 */
package com.telvelin.ceversionf.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.activity.CEUploadHeadActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.InterceptItem;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.KeyValuePair;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.fragment.MyProfileFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 资料拦截楼层封装
 */
public class ProfileInterceptUtil {
    private static final String TAG = ProfileInterceptUtil.class.getSimpleName();

    /**
     * Created lazily by getInstance and then kept, so the queue, fragment, cached rate and
     * listener are shared by every caller.
     */
    private static ProfileInterceptUtil profileInterceptUtil;

    /**
     * Pending dialogs in display order. It is replaced on each showInterceptDialogs call and
     * consumed from the front by showInterceptDialog, so it shrinks as the user confirms or skips.
     */
    private LinkedList<InterceptItem> interceptItems;
    /**
     * Used only by the avatar dialog, which starts the upload activity through it. It is assigned
     * in showInterceptDialogs before any dialog is shown.
     */
    private MyProfileFragment myProfileFragment;

    /**
     * Request code passed when the upload activity is started, so its result comes back to the
     * fragment's onActivityResult under this value.
     */
    public static final int c_RequestCodeForEditHeadIcon = 31;

    /**
     * Optional. While it is null, setProfile's success callback reports to nobody.
     */
    private SetProfileSuccessListener setProfileSuccessListener;

    /**
     * Cached completion percentage in the range 0 to 100, written only when refreshProfileRate
     * recomputes. It is not reset when refreshProfileRate returns 0 early for a profile that has
     * never been modified.
     */
    public int profileRation = 0;

    private boolean isModifyProfile = false;
    /**
     * Starts true so the first refreshProfileRate call on a modified profile computes. Each
     * computation sets it back to false, and a successful save sets it to true again.
     */
    private boolean isNeedRefreshProfileRation = true;

    private ProfileInterceptUtil() {
        isModifyProfile = CEStorage.inst().getIsModifyProfile();
        // The rate is computed once at construction so profileRation holds a value before the
        // first dialog. For a profile never marked modified, this value is 0.
        profileRation = refreshProfileRate();
    }

    public static ProfileInterceptUtil getInstance() {
        // The first call creates the instance, and every later call returns the same one.
        if (profileInterceptUtil == null) {
            profileInterceptUtil = new ProfileInterceptUtil();
        }
        return profileInterceptUtil;
    }

    /**
     * 需要拦截的楼层内容集合
     *
     * @return
     */
    private LinkedList<InterceptItem> getInterceptItems() {
        // Turns each missing field into an InterceptItem carrying the parameter name that the save
        // request uses. It keeps the order produced by filterNotEditProfileItem, which is the
        // order in which the dialogs appear.
        LinkedList<InterceptItem> interceptItems = new LinkedList<>();
        Log.d(TAG, "profileRation: " + profileRation);
        ArrayList<CoreEnums.InterceptItemEnum> interceptItemEnums = filterNotEditProfileItem();
        for (CoreEnums.InterceptItemEnum interceptItemEnum : interceptItemEnums) {
            int profileItem = interceptItemEnum.val();
            InterceptItem interceptItem;
            // Converts to the int value and back so the switch picks the matching case. An enum
            // value with no case here adds nothing to the queue.
            switch (CoreEnums.InterceptItemEnum.valueOf(profileItem)) {
                case Income:
                    interceptItem = new InterceptItem();
                    interceptItem.serverParamName = "income";
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.Income;
                    interceptItems.add(interceptItem);
                    break;
                case Height:
                    interceptItem = new InterceptItem();
                    // Height's parameter name comes from ProfileUtil rather than a fixed string,
                    // unlike the other fields.
                    interceptItem.serverParamName = ProfileUtil.getHeightServerParamName();
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.Height;
                    interceptItems.add(interceptItem);
                    break;
                case Education:
                    interceptItem = new InterceptItem();
                    interceptItem.serverParamName = "education";
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.Education;
                    interceptItems.add(interceptItem);
                    break;
                case Work:
                    interceptItem = new InterceptItem();
                    interceptItem.serverParamName = "work";
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.Work;
                    interceptItems.add(interceptItem);
                    break;
                case Nickname:
                    interceptItem = new InterceptItem();
                    interceptItem.serverParamName = "name";
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.Nickname;
                    interceptItems.add(interceptItem);
                    break;
                case HeadIcon:
                    interceptItem = new InterceptItem();
                    // The avatar needs no parameter name: its dialog never calls setProfile and
                    // hands off to the upload activity instead.
                    interceptItem.serverParamName = "";
                    interceptItem.interceptType = CoreEnums.InterceptItemEnum.HeadIcon;
                    interceptItems.add(interceptItem);
                    break;
            }
        }
        return interceptItems;
    }

    /**
     * 过滤资料中哪几项没有填写
     *
     * @return
     */
    private ArrayList<CoreEnums.InterceptItemEnum> filterNotEditProfileItem() {
        // There are three outcomes, depending on the completion rate and on whether the member has
        // ever saved a field. For example, a member who has saved before, on a non-international
        // build, with avatar (20), nickname (10) and birthday (5), scores 35, which is below 40.
        // So each blank field among height, income, education, work, nickname and avatar is
        // queued. A member at 40 or more is asked only for a missing avatar.
        ArrayList<CoreEnums.InterceptItemEnum> notEditProfileItem = new ArrayList<>();

        Member member = CEStorage.inst().getProfile();
        // refreshProfileRate is called here and again on the next line. The second call returns
        // the cached value unless the stale flag was set in between.
        Log.d(TAG, "refreshProfileRate():" + refreshProfileRate());
        if (refreshProfileRate() < 40) {
            // 资料完成度小于40%
            Log.d(TAG, "isModifyProfile: " + CEStorage.inst().getIsModifyProfile());
            // A member who has never saved gets 0 from refreshProfileRate, so they always reach
            // this branch. They get all six dialogs whatever their stored profile holds.
            if (!CEStorage.inst().getIsModifyProfile()) {
                // 没有修改过资料，需要全部拦截
                Log.d(TAG, "没有修改过资料，应该全部拦截");
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.Income);
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.Height);
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.Education);
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.Work);
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.Nickname);
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.HeadIcon);
            } else {
                // 修改过资料，但资料完成度不够40%
                Log.d(TAG, "修改过资料，但是资料完成度不足40%");
                // International builds keep height in HeightFt; the others check the numeric
                // Height, where 0 is not filled.
                if (CEConfig.c_IsInternational ? StringUtil.isNotEdit(member.HeightFt) : member.Height == 0) {
                    // Height is checked first, so in this branch it comes before income in the
                    // queue, unlike the all-six order above.
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.Height);
                }
                if (StringUtil.isNotEdit(member.Income)) {
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.Income);
                }
                if (StringUtil.isNotEdit(member.Education)) {
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.Education);
                }
                if (StringUtil.isNotEdit(member.Work)) {
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.Work);
                }
                if (StringUtil.isNotEdit(member.Name)) {
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.Nickname);
                }
                if (StringUtil.isNotEdit(member.IconUrl)) {
                    notEditProfileItem.add(CoreEnums.InterceptItemEnum.HeadIcon);
                }

            }
        } else {
            // 资料完成度高于40%
            if (StringUtil.isNotEdit(member.IconUrl)) {
                Log.d(TAG, "资料完成度高于40%，但是没有上传头像，需要拦截头像");
                // A missing avatar is the only thing asked once the rate reaches 40, even if other
                // fields are blank.
                notEditProfileItem.add(CoreEnums.InterceptItemEnum.HeadIcon);
            }
        }

        Log.d(TAG, "not edit profile item: " + notEditProfileItem);
        return notEditProfileItem;
    }

    /**
     * 若满足拦截条件 则弹出拦截弹窗
     *
     * @param context
     */
    public void showInterceptDialogs(Context context, MyProfileFragment myProfileFragment) {
        // Each call rebuilds the queue from the currently stored profile. This discards any
        // entries left behind by a chain that was cancelled earlier.
        interceptItems = getInterceptItems();
        this.myProfileFragment = myProfileFragment;
        // An empty list means nothing is missing, so no dialog is shown.
        if (interceptItems == null || interceptItems.size() == 0) {
            return;
        }
        showInterceptDialog(context);
    }

    private void showInterceptDialog(Context context) {
        // The head of the queue is removed before its dialog is shown. That way a confirm or skip
        // calling back here reaches the next field, and an empty queue ends the chain.
        InterceptItem interceptItem = interceptItems.pollFirst();
        if (interceptItem == null) return;

        int profileItem = interceptItem.interceptType.val();
        switch (CoreEnums.InterceptItemEnum.valueOf(profileItem)) {
            case Income:
                showInterceptIncomeDialog(context, interceptItem);
                break;
            case Height:
                showInterceptHeightDialog(context, interceptItem);
                break;
            case Education:
                showInterceptEducationDialog(context, interceptItem);
                break;
            case Work:
                showInterceptWorkDialog(context, interceptItem);
                break;
            case Nickname:
                showInterceptNicknameDialog(context, interceptItem);
                break;
            case HeadIcon:
                showInterceptHeadIconDialog(context, interceptItem);
                break;
        }
    }

    /**
     * Income picker. The wheel spans indices 0 to size-1 over ProfileUtil.getIncomeChoiceList and
     * does not wrap. Cancel, confirm and skip work the same way as in the other picker dialogs.
     */
    private void showInterceptIncomeDialog(final Context context, final InterceptItem interceptItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_selects_profile_layout, null);
        final NumberPicker selectView = (NumberPicker) view.findViewById(R.id.f_include_intercept_select_wheel_view);

        List<KeyValuePair<String, String>> values = ProfileUtil.getIncomeChoiceList();
        selectView.setMinValue(0);
        selectView.setMaxValue(values.size() > 0 ? values.size() - 1 : 0);
        // The starting index is size/2 - 1. With 10 options this is 4, the fifth entry.
        selectView.setValue(values.size() / 2 - 1);
        // Builds the wheel labels from each pair's key, the same way getDisplayValues does.
        final String[] displayValues = new String[values.size()];

        int index = 0;
        for (KeyValuePair<String, String> p : values) {
            displayValues[index++] = p.key;
        }

        selectView.setDisplayedValues(displayValues);
        selectView.setWrapSelectorWheel(false);

        builder.setView(view);
        final AlertDialog alertDialog = builder.show();

        // Cancel only closes the dialog and does not call showInterceptDialog. The rest of the
        // queue stays unshown until showInterceptDialogs is called again, which rebuilds it.
        view.findViewById(R.id.f_include_intercept_selects_profile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        View confirmButton = view.findViewById(R.id.f_include_intercept_select_weight_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The next dialog opens before this answer is saved. The current entry was already
                // polled, so moving the queue on does not affect the value captured for it.
                showInterceptDialog(context);
                // The value sent is the displayed key text of the selected pair, not the pair's
                // value.
                interceptItem.value = displayValues[selectView.getValue()];
                setProfile(interceptItem);
            }
        });

        // Skip moves on to the next field without saving anything for this one.
        view.findViewById(R.id.f_include_intercept_profile_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Height picker built from ProfileUtil.getHeightChoiceList and labelled by key through
     * getDisplayValues. The title is set explicitly because the layout is shared with the
     * education and work dialogs.
     */
    private void showInterceptHeightDialog(final Context context, final InterceptItem interceptItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_selects_height_profile_layout, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.f_include_intercept_selects_profile_title);
        titleTextView.setText(context.getString(R.string.f_edit_chose_height));
        final NumberPicker selectView = (NumberPicker) view.findViewById(R.id.f_include_intercept_select_wheel_view);

        List<KeyValuePair<String, String>> values = ProfileUtil.getHeightChoiceList();
        selectView.setMinValue(0);
        selectView.setMaxValue(values.size() > 0 ? values.size() - 1 : 0);
        // Same middle-ish start as income: 20 options start at index 9.
        selectView.setValue(values.size() / 2 - 1);
        final String[] displayValues = getDisplayValues(values);

        selectView.setDisplayedValues(displayValues);
        selectView.setWrapSelectorWheel(false);

        builder.setView(view);
        final AlertDialog alertDialog = builder.show();

        view.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_include_intercept_select_height_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
                interceptItem.value = displayValues[selectView.getValue()];
                setProfile(interceptItem);
            }
        });

        view.findViewById(R.id.f_include_intercept_profile_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Reuses the height picker layout; only the title string and the choice list differ.
     */
    private void showInterceptEducationDialog(final Context context, final InterceptItem interceptItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_selects_height_profile_layout, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.f_include_intercept_selects_profile_title);
        titleTextView.setText(context.getString(R.string.f_edit_please_choose_education));
        final NumberPicker selectView = (NumberPicker) view.findViewById(R.id.f_include_intercept_select_wheel_view);

        List<KeyValuePair<String, String>> values = ProfileUtil.getEducationChoiceList();
        selectView.setMinValue(0);
        selectView.setMaxValue(values.size() > 0 ? values.size() - 1 : 0);
        selectView.setValue(values.size() / 2 - 1);
        final String[] displayValues = getDisplayValues(values);

        selectView.setDisplayedValues(displayValues);
        selectView.setWrapSelectorWheel(false);

        builder.setView(view);
        final AlertDialog alertDialog = builder.show();

        view.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_include_intercept_select_height_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
                interceptItem.value = displayValues[selectView.getValue()];
                setProfile(interceptItem);
            }
        });

        view.findViewById(R.id.f_include_intercept_profile_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Reuses the height picker layout with the work title and ProfileUtil.getWorkChoiceList.
     * Confirm saves the chosen key text and advances.
     */
    private void showInterceptWorkDialog(final Context context, final InterceptItem interceptItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_selects_height_profile_layout, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.f_include_intercept_selects_profile_title);
        titleTextView.setText(context.getString(R.string.f_edit_please_choose_work));
        final NumberPicker selectView = (NumberPicker) view.findViewById(R.id.f_include_intercept_select_wheel_view);

        List<KeyValuePair<String, String>> values = ProfileUtil.getWorkChoiceList();
        selectView.setMinValue(0);
        selectView.setMaxValue(values.size() > 0 ? values.size() - 1 : 0);
        selectView.setValue(values.size() / 2 - 1);
        final String[] displayValues = getDisplayValues(values);

        selectView.setDisplayedValues(displayValues);
        selectView.setWrapSelectorWheel(false);

        builder.setView(view);
        final AlertDialog alertDialog = builder.show();

        view.findViewById(R.id.f_include_intercept_profile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_include_intercept_select_height_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
                interceptItem.value = displayValues[selectView.getValue()];
                setProfile(interceptItem);
            }
        });

        view.findViewById(R.id.f_include_intercept_profile_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Free-text nickname dialog with the same cancel, confirm and skip flow as the pickers.
     */
    private void showInterceptNicknameDialog(final Context context, final InterceptItem interceptItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_nickname_layout, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();

        final EditText nicknameView = (EditText) view.findViewById(R.id.f_include_intercept_nickname_edit_text);

        view.findViewById(R.id.f_include_intercept_nickname_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_include_intercept_introduction_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
                // Whatever is in the field is sent as is, including an empty string; nothing here
                // checks it.
                interceptItem.value = nicknameView.getText().toString();
                setProfile(interceptItem);
            }
        });

        view.findViewById(R.id.f_activity_nickname_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Avatar dialog. Unlike the others, its confirm button saves nothing; the upload happens in a
     * separate activity.
     */
    private void showInterceptHeadIconDialog(final Context context, final InterceptItem interceptItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.f_include_intercept_upload_head_icon_layout, null);
        builder.setView(view);

        final AlertDialog alertDialog = builder.show();

        RoundedImageView headIconView = (RoundedImageView) view.findViewById(R.id.f_include_intercept_upload_head_icon_view);

        // Any gender other than Male, including an unset one, gets the female placeholder image.
        if (MyProfileUtil.myGender() == CoreEnums.Gender.Male) {
            headIconView.setImageResource(R.drawable.upload_head_male);
        } else {
            headIconView.setImageResource(R.drawable.upload_head_female);
        }

        headIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editHeadIconIntent = new Intent(context, CEUploadHeadActivity.class);
                // Starts the upload activity through the fragment and closes the dialog without
                // advancing the queue. Any fields still queued wait for the next
                // showInterceptDialogs.
                myProfileFragment.startActivityForResult(editHeadIconIntent, c_RequestCodeForEditHeadIcon);
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.f_include_intercept_upload_head_icon_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Confirm and skip behave identically here: neither saves anything, and both move on to
        // the next queued field.
        view.findViewById(R.id.f_include_intercept_head_icon_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
        view.findViewById(R.id.f_include_intercept_head_icon_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showInterceptDialog(context);
            }
        });
    }

    /**
     * Sends one field to the server, using the item's parameter name and value.
     */
    private void setProfile(final InterceptItem interceptItem) {
        Log.d(TAG, "set profile " + interceptItem.serverParamName + " = " + interceptItem.value);

        // The modified flag is set before the request and stays set even if the request fails.
        // From then on, refreshProfileRate no longer returns 0 early, and filterNotEditProfileItem
        // uses per-field checks instead of queuing all six.
        CEStorage.inst().setIsModifyProfile(true);
        ServerUtil_UserV2.setProfile(interceptItem, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                // The stored profile is replaced by the server's Member first. The stale flag is
                // then set, so the listener receives a rate recomputed from the new data rather
                // than the cached one.
                CEStorage.inst().setProfile(data);
                setNeedRefreshProfileRation(true);
                if (setProfileSuccessListener != null) {
                    setProfileSuccessListener.setProfileListener(refreshProfileRate());
                }
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        }, null);
    }

    /**
     * Builds picker labels from each pair's key in list order. An empty list gives an empty array.
     */
    private String[] getDisplayValues(List<KeyValuePair<String, String>> values) {
        final String[] displayValues = new String[values.size()];

        int index = 0;
        for (KeyValuePair<String, String> p : values) {
            displayValues[index++] = p.key;
        }

        return displayValues;
    }

    /**
     * Passing true forces the next refreshProfileRate call to recompute. setProfile does this
     * after a successful save.
     */
    public void setNeedRefreshProfileRation(boolean isNeedRefreshProfileRation) {
        this.isNeedRefreshProfileRation = isNeedRefreshProfileRation;
    }

    /**
     * Read by refreshProfileRate to decide between recomputing and returning the cached
     * profileRation.
     */
    public boolean getIsNeedRefreshProfileRation() {
        return isNeedRefreshProfileRation;
    }

    /**
     * 刷新资料完成度
     *
     * @return
     */
    public int refreshProfileRate() {
        // Scores each filled field. On non-international builds the avatar is worth 20, the
        // nickname 10 and each of fourteen other fields 5, so the maximum is exactly 100. On
        // international builds the avatar is worth 10 and five extra fields add 5 each, so the raw
        // total can reach 115.
        Log.d(TAG, "isModifyProfile: " + getIsNeedRefreshProfileRation());
        // The rate is 0 until the profile is marked as modified; after that it is recomputed only
        // when isNeedRefreshProfileRation is set.
        if (!CEStorage.inst().getIsModifyProfile())
            return 0;

        if (getIsNeedRefreshProfileRation()) {
            // Reset before summing so that repeated recomputes do not accumulate.
            profileRation = 0;
            Member m = CEStorage.inst().getProfile();
            final boolean isInternational = CEConfig.c_IsInternational;
            if (!StringUtil.isNotEdit(m.IconUrl)) {
                profileRation += isInternational ? 10 : 20;
            }
            if (!StringUtil.isNotEdit(m.Recording)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Description)) {
                profileRation += 5;
            }
            // Birthday is converted with String.valueOf before the same blank check the text
            // fields use.
            if (!StringUtil.isNotEdit(String.valueOf(m.Birthday))) {
                profileRation += 5;
            }
            if (isInternational ? !StringUtil.isNotEdit(m.HeightFt) : m.Height != 0) {
                profileRation += 5;
            }
            // Weight counts whenever it is non-zero.
            if (m.Weight != 0) {
                profileRation += 5;
            }
            // The nickname scores only when it is filled and differs from the member's Id written
            // as text, so a name equal to the Id adds nothing.
            if (!StringUtil.isNotEdit(m.Name) && !m.Name.equals(String.valueOf(m.Id))) {
                profileRation += 10;
            }
            if (!StringUtil.isNotEdit(m.Area)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Income)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Education)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Work)) {
                profileRation += 5;
            }
            // Labels count when the array is non-null and holds at least one entry.
            if (!(null == m.Labels || m.Labels.length == 0)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Constellation)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Naken)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Smoking)) {
                profileRation += 5;
            }
            if (!StringUtil.isNotEdit(m.Drinking)) {
                profileRation += 5;
            }

            // 国际版额外计入的资料项
            if (isInternational) {
                // These five fields count only on international builds, each worth 5.
                if (!StringUtil.isNotEdit(m.Ethnicity)) {
                    profileRation += 5;
                }
                if (!StringUtil.isNotEdit(m.Faith)) {
                    profileRation += 5;
                }
                if (!StringUtil.isNotEdit(m.Language)) {
                    profileRation += 5;
                }
                if (!StringUtil.isNotEdit(m.HairColor)) {
                    profileRation += 5;
                }
                if (!StringUtil.isNotEdit(m.EyeColor)) {
                    profileRation += 5;
                }
            }

            // Clamp. For example, an international member with every field filled scores 115,
            // which is stored as 100.
            if (profileRation >= 100) {
                profileRation = 100;
            }
            // Clears the stale flag so later calls return the cached value until a save succeeds
            // or setNeedRefreshProfileRation(true) is called.
            setNeedRefreshProfileRation(false);
            Log.d(TAG, "profileRation = " + profileRation);
        }
        return profileRation;
    }

    /**
     * 资料更新成功的接口
     */
    public interface SetProfileSuccessListener {
        /**
         * @param profileRation 更新后的资料完成度
         */
        void setProfileListener(int profileRation);
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setSetProfileSuccessListener(SetProfileSuccessListener setProfileSuccessListener) {
        this.setProfileSuccessListener = setProfileSuccessListener;
    }

    /**
     * After this, saves that complete still update storage and the rate but report to nobody.
     */
    public void removeProfileListener() {
        this.setProfileSuccessListener = null;
    }
}
