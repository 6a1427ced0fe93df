/*
 * Shows one member's profile: the member id comes from intent extras, or from a member list shared
 * by the head-icon line adapter, and the full profile with body shows is then fetched from the
 * server. Only a successful fetch calls setWithCurrentMemberData, through the UI thread, to fill
 * the title, recording control, photo grid, age, height and weight line, VIP icon, comma-joined
 * profile summary, labels and head image. A failed fetch or a zero id closes the screen. Scrolling
 * fades in the title bar background, and the title bar's right area opens a disclosure popup for
 * the viewed member.
 */
package com.telvelin.ceversionf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.customview.ExpandableGridView;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.data.ProfileWithBodyShows;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.TimeUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.CEUserHeadIconLineAdapter;
import com.telvelin.ceversionf.adapter.UserDetailMyLabelAdapter;
import com.telvelin.ceversionf.adapter.UserDetailPhotosAdapter;
import com.telvelin.cecommon.customview.AudioPlayerView;
import com.telvelin.ceversionf.customview.BottomSayHiButtonView;
import com.telvelin.cecommon.customview.DisclosePopupWindow;

import java.util.Arrays;
import java.util.List;

public class FUserDetailActivity extends BaseActivity implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Intent extra keys: a boolean saying the caller is the head-icon line adapter, the start
     * index into its list, the member id used otherwise, and a boolean that hides the say-hi
     * button when the screen is opened from chat.
     */
    public static final String c_ExtraDataFromCEUserHeadIconLineAdapter = "HeadIconLineAdapter";
    public static final String c_ExtraMemberListStartIndex = "MemberListStartIndex";
    public static final String c_ExtraMemberId = "MemberId";
    public static final String c_ExtraFromChatListAdapter = "FromChat";
    private static final String TAG = FUserDetailActivity.class.getSimpleName();

    private ScrollView detailPageScrollView;
    private TitleBarView titleBar;
    private BottomSayHiButtonView sayHiButtonView;
    private ImageView headImage;
    private TextView memberArea;
    private TextView memberAge;
    private TextView memberHeight;
    private ImageView vipIconView;
    private TextView introductionText;
    private TextView personalIntroductionText;
    private AudioPlayerView recordingView;
    private TextView recordingTextView;
    private ExpandableGridView myLabel;
    private View labelLayout;
    private ExpandableGridView bodyShowPhotos;
    /**
     * Index into memberList of the member on screen; it is reset to 0 once the server reply
     * replaces the list.
     */
    private int currentMemberIndex = 0;
    /**
     * Either the adapter's shared static list or, after a successful fetch, a one-element list
     * holding the fetched member.
     */
    private List<Member> memberList;
    /**
     * Null until the fetch succeeds; setWithCurrentMemberData reads its body shows and private
     * photos, so it must only run after success.
     */
    private ProfileWithBodyShows detailProfile = null;
    /**
     * Id of the viewed member, set before the request is sent and read by the disclosure popup and
     * the recording invite.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_user_detail);
        titleBar = (TitleBarView) $(R.id.f_activity_user_detail_title_bar);

        detailPageScrollView = (ScrollView) $(R.id.f_activity_user_detail_scroll_view);
        // Registers this activity on the view tree so that onScrollChanged drives the title bar
        // alpha.
        detailPageScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        sayHiButtonView = (BottomSayHiButtonView) $(R.id.f_activity_user_detail_bottom);
        recordingView = (AudioPlayerView) $(R.id.f_activity_user_detail_recording_view);
        recordingTextView = (TextView) $(R.id.f_activity_user_detail_recording_text);

        headImage = (ImageView) $(R.id.f_activity_user_detail_head_image);
        memberArea = (TextView) $(R.id.f_activity_user_detail_area);
        memberAge = (TextView) $(R.id.f_activity_user_detail_age);
        memberHeight = (TextView) $(R.id.f_activity_user_detail_height);
        vipIconView = (ImageView) $(R.id.f_activity_user_vip_icon);

        introductionText = (TextView) $(R.id.f_activity_user_detail_profile_introduction);
        personalIntroductionText = (TextView) $(R.id.f_activity_user_detail_personal_introduction);
        myLabel = (ExpandableGridView) $(R.id.f_activity_user_detail_my_label);
        labelLayout = $(R.id.f_activity_user_my_label_layout);

        bodyShowPhotos = (ExpandableGridView) $(R.id.f_activity_user_detail_photos_list);

        // Runs only after every view field is bound, because it uses sayHiButtonView and titleBar.
        initParams();
    }

    private void initParams() {
        long userId;
        final Intent intent = getIntent();
        boolean isFromHeadIconLineAdapter = intent.getBooleanExtra(c_ExtraDataFromCEUserHeadIconLineAdapter, false);
        boolean isFromChatListAdapter = intent.getBooleanExtra(c_ExtraFromChatListAdapter, false);

        // From the head-icon line, the id is read from the shared static list at the given start
        // index (default 0); otherwise it comes from the member id extra, which defaults to 0 when
        // absent.
        if (isFromHeadIconLineAdapter) {
            memberList = CEUserHeadIconLineAdapter.membersForIntent;
            Log.d(TAG, "memberList = " + memberList );
            currentMemberIndex = intent.getIntExtra(c_ExtraMemberListStartIndex, 0);
            userId = memberList.get(currentMemberIndex).Id;
        } else {
            userId = intent.getLongExtra(c_ExtraMemberId, 0L);
            Log.d(TAG, "RecommendId = " + userId );
        }

        // Opened from the chat list, the button is INVISIBLE rather than GONE, so it still takes
        // its place in the layout.
        if (isFromChatListAdapter) {
            sayHiButtonView.setVisibility(View.INVISIBLE);
        } else {
            sayHiButtonView.setVisibility(View.VISIBLE);
        }


        // A zero id, from a missing extra or a listed member whose Id is 0, closes the screen
        // before any request is sent or click listener is set.
        if (userId == 0) {
            finish();
            return;
        }
        id = userId;

        // The reply replaces memberList with only the fetched member, so the adapter's list
        // supplies nothing but the starting id. The UI update is posted through runOnUiThread, so
        // the callback may arrive on any thread; a failure finishes the activity.
        ServerUtil_UserV2.ViewProfileWithBodyShows(userId, new IServerRequestHandler<ProfileWithBodyShows>() {
            @Override
            public void success(ProfileWithBodyShows data) {
                memberList = Arrays.asList(data.Member);
                Log.d(TAG, "ViewProfileWithBodyShows success memberList "  + memberList );
                currentMemberIndex = 0;
                detailProfile = data;

                setWithCurrentMemberDataInUIThread();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                finish();

            }
        }, this);

        // A new popup is built on each click from the current id and shown at the bottom of the
        // root detail view.
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclosePopupWindow disclosePopupWindow = new DisclosePopupWindow(FUserDetailActivity.this, id);
                disclosePopupWindow.showAtLocation((View) findViewById(R.id.f_activity_user_detail), Gravity.BOTTOM, 0,0);
            }
        });
    }

    /**
     * Posts setWithCurrentMemberData to the main thread, since Android views may only be changed
     * there.
     */
    private void setWithCurrentMemberDataInUIThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWithCurrentMemberData();
            }
        });
    }

    /**
     * Asks the server to invite the member to record a message; on success the member is added to
     * the stored say-hi users and a toast confirms it, while a failure does nothing.
     */
    private void inviteRecordingClick() {
        ServerUtil_UserV2.InviteRecording(id,
                new IServerRequestHandler<ServerUtil.EmptyResult>() {
                    @Override
                    public void success(ServerUtil.EmptyResult data) {
                        CEStorage.inst().addSayHiUser(id);
                        showToast(R.string.f_activity_user_detail_invite_recording_success);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                    }
                }, null);
    }

    /**
     * Rebuilds the profile views from memberList at currentMemberIndex together with
     * detailProfile; each call overwrites the texts and creates a new photos adapter.
     */
    private void setWithCurrentMemberData() {
        final Member m = memberList.get(currentMemberIndex);
        Log.d(TAG, "setWithCurrentMemberData member.name: " + m.Name);

        titleBar.setCenterTitleText(m.Name);
        sayHiButtonView.setUserId(m.Id);
        // With no recording, the text becomes an invite and clicking it sends the invite; with a
        // recording, the player gets the audio path and the shared listener switches the text
        // between play and pause.
        if (StringUtil.isNullOrEmpty(m.Recording)) {
            recordingTextView.setText(R.string.f_activity_user_detail_invite_recording);
            recordingView.setImageRes(R.drawable.f_activity_user_detail_recording_icon);
            recordingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteRecordingClick();
                }
            });
        } else {
            recordingTextView.setText(R.string.f_activity_user_detail_play_recording);
            recordingView.setAudioPath(m.Recording);
            recordingView.setAudioStatusListener(audioStatusListener);
        }

        // Body shows and then private photo URLs go into one adapter for the grid, which is also
        // given the member's gender and id.
        UserDetailPhotosAdapter photosAdapter = new UserDetailPhotosAdapter(this, bodyShowPhotos, m.Gender, m.Id);
        photosAdapter.addBodyShows(detailProfile.BodyShows);
        photosAdapter.addPrivatePhotos(PrivatePhoto.getUrlsList(detailProfile.PrivatePhotos));

        bodyShowPhotos.setAdapter(photosAdapter);

        memberArea.setText(m.Area);
        // Only ages 19 to 59 are shown; any other age leaves the age view's text unchanged.
        if (m.Age > 18 && m.Age < 60) {
        	memberAge.setText(String.format(getString(R.string.f_age_format), m.Age));
        }

        // Height
        StringBuilder memberBody = new StringBuilder();
        // The first half is the height in CM, or the HeightFt text, or in body-type mode the body
        // type (skipped when not edited), each followed by a space.
        if (!ProfileUtil.isUseBodyType()) {
            if (ProfileUtil.isHeightUseCM()){
                memberBody.append(m.Height + "CM ");
            } else {
                memberBody.append(m.HeightFt + " ");
            }
        } else {
            appendInfoIfNotEmpty(memberBody, m.BodyType);
        }

        // The separator is always added, so height 170 and weight 60 in CM and KG mode read "170CM
        // / 60KG"; in body-type mode the second half is m.BodyType appended directly.
        memberBody.append(" / ");

        // Weight
        if (ProfileUtil.isUseBodyType()) {
            memberBody.append(m.BodyType);
        } else {
            String weight = "";
            weight = weight + m.Weight;
            if (ProfileUtil.isWeightUserKG()){
                weight = weight + "KG";
            } else {
                weight = weight + "lbs";
            }
            memberBody.append(weight);
        }
        memberHeight.setText(memberBody.toString());

        if (m.isVip()) {
            // The drawable name comes from VipLevel, so level 2 gives
            // "f_vip_icon_square_2".
            vipIconView.setImageResource($drawable("f_vip_icon_square_" + m.VipLevel));
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.INVISIBLE);
        }

        // Each edited field adds "value, " and the birthday is always added, so the string always
        // ends in ", " and is at least two characters long.
        StringBuilder memberProfile = new StringBuilder();
            memberProfile.append(StringUtil.isNotEdit(m.Income) ? "" : m.Income + ", ");
        memberProfile.append(TimeUtil.getDashedDateMMdd(m.Birthday) + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Work) ? "" : m.Work + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Education) ? "" : m.Education + ", ");
            // International builds add the ethnicity below, with their other fields.
            memberProfile.append(StringUtil.isNotEdit(m.Ethnicity) || CEConfig.c_IsInternational ? "" : m.Ethnicity + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Constellation) ? "" : m.Constellation + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Smoking) ? "" : m.Smoking + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Drinking) ? "" : m.Drinking + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Naken) ? "" : m.Naken + ", ");
        // Adds five more fields, each with the same edited check and the same ", " suffix.
        if (CEConfig.c_IsInternational) {
            memberProfile.append(StringUtil.isNotEdit(m.BodyType) ? "" : m.BodyType + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Ethnicity) ? "" : m.Ethnicity + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.Faith) ? "" : m.Faith + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.HairColor) ? "" : m.HairColor + ", ");
            memberProfile.append(StringUtil.isNotEdit(m.EyeColor) ? "" : m.EyeColor + ", ");
        }
        String profile = memberProfile.toString();
        // Drops the trailing ", ": for example, only an income "A" and a birthday "B" give "A, B,
        // ", which becomes "A, B". Because the birthday is always present, the end index never
        // goes negative.
        profile = profile.substring(0 ,profile.length() - 2);
        introductionText.setText(profile);

        personalIntroductionText.setText(m.Description);

        // With no labels, the whole label section is hidden; otherwise a new label adapter gets
        // them as a list, with false as its second argument.
        if (m.Labels.length == 0) {
            labelLayout.setVisibility(View.GONE);
        } else {
            UserDetailMyLabelAdapter labelAdapter = new UserDetailMyLabelAdapter(this);
            labelAdapter.addDataToAdapter(Arrays.asList(m.Labels), false);
            myLabel.setAdapter(labelAdapter);
        }

        // Loads the large icon into the head image, using the female display options only when
        // Gender equals the female value and the male options for every other value.
        ImageLoader.getInstance().displayImage(m.BigIconUrl, headImage, (m.Gender == CoreEnums.Gender.Female.val()) ?
                CEOptionsConfig.c_GeneralDisplayImageOptionFemale :
                CEOptionsConfig.c_GeneralDisplayImageOptionMale);
    }

    /**
     * Appends the value and a trailing space only when StringUtil.isNotEdit returns false for it.
     */
    private void appendInfoIfNotEmpty(StringBuilder sb, String append) {
        if (!StringUtil.isNotEdit(append)) {
            sb.append(append);
            sb.append(" ");
        }
    }

    @Override
    public void onScrollChanged() {
        // Alpha grows linearly with scroll: 0 at the top, 0.5 at 300 px and 1.0 at 600 px; values
        // above 1.0 past that point are passed on unchanged.
        float alpha = detailPageScrollView.getScrollY() / 600.0f;
        titleBar.setBarBackgroundAlpha(alpha);
    }

    /**
     * Keeps the recording label in step with playback: the pause label while playing, and the play
     * label after a pause or when playback ends.
     */
    private AudioPlayerView.AudioStatusListener audioStatusListener = new AudioPlayerView.AudioStatusListener() {
        @Override
        public void playing() {
            recordingTextView.setText(R.string.f_activity_user_detail_pause);
        }

        @Override
        public void pause() {
            recordingTextView.setText(R.string.f_activity_user_detail_play_recording);
        }

        @Override
        public void playOver() {
            recordingTextView.setText(R.string.f_activity_user_detail_play_recording);
        }
    };
}
