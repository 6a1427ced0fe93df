/*
 * Shows one member as a card in the love list, with a photo area, basic profile facts and a like
 * ("heart move") button. The member arrives as JSON in the arguments and is decoded in onCreate.
 * onCreateView then picks a layout by photo count, binds the button views and shows the liked
 * state from local storage. setCommonProfile fills the fields both layouts share and attaches the
 * listeners. A like goes to the server first; only on success is the member id stored in
 * CEStorage, the button restyled and the parent LoveFragment asked to update its count.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.FUserDetailActivity;

public class LoveItemDetailFragment extends BaseFragment {
    /**
     * Argument key for the member JSON written by init and read back in onCreate.
     */
    private static final String c_Member = "member";
    private static final String TAG = LoveItemDetailFragment.class.getSimpleName();
    /**
     * Shared by init and onCreate, so the member is serialized and parsed with the same Gson
     * settings.
     */
    private static Gson gson = new Gson();
    private Member member;
    /**
     * Root view of the card, set in onCreateView; setCommonProfile makes the whole card clickable
     * through it, so it must be set before that call.
     */
    private View loveItemView;
    /**
     * The body-show photos use this no-memory option, while the head icon uses the general display
     * option.
     */
    private DisplayImageOptions f_GeneralDisplayImageOptionNoMemory = CEOptionsConfig.c_GeneralDisplayImageOptionNoMemory;

    private LinearLayout loveButtonLayout;
    private ImageView loveIconView;
    private TextView loveTextView;

    private LoveFragment loveFragment;

    /**
     * The member travels as JSON in the arguments. loveFragment is held only as a plain field, not
     * in the arguments; a card re-created by the system takes it from its parent fragment, as the
     * cards live in the LoveFragment's child fragment manager.
     */
    public static LoveItemDetailFragment init(Member member, LoveFragment loveFragment) {
        LoveItemDetailFragment f = new LoveItemDetailFragment();
        Bundle b = new Bundle();
        b.putString(c_Member, gson.toJson(member));
        f.setArguments(b);
        f.loveFragment = loveFragment;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method reads member, so it must be decoded here before onCreateView runs.
        this.member = gson.fromJson(getArguments().getString(c_Member), Member.class);
        // Still null when the card was not built through init; the parent fragment is then used
        // instead.
        if (loveFragment == null) {
            loveFragment = (LoveFragment) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A null list or fewer than four photos gives the single layout; four or more give the
        // four-picture layout. For example, three photos pick the single layout and show only the
        // first, and a null list picks it with no picture loaded.
        if (member.BodyShowSummary == null || member.BodyShowSummary.size() < 4) {
            view = inflater.inflate(R.layout.f_fragment_love_item_detail_single, null);
            this.loveItemView = view;
            this.loveButtonLayout = (LinearLayout) view.findViewById(R.id.f_fragment_heart_move_love_button_layout);
            this.loveTextView = (TextView) view.findViewById(R.id.f_fragment_heart_move_love_button_text);
            // The liked look comes from local storage, so an already-liked member is shown as
            // liked without a server call.
            if (CEStorage.inst().isHeartMoveUser(member.Id)) {
                this.loveButtonLayout.setBackgroundResource(R.drawable.f_fragment_heart_move_loved_button_background);
                this.loveTextView.setText(R.string.liked);
            }
            setProfileForSingle(view);
        } else {
            view = inflater.inflate(R.layout.f_fragment_love_item_detail_four, null);
            this.loveItemView = view;
            this.loveButtonLayout = (LinearLayout) view.findViewById(R.id.f_fragment_heart_move_love_button_layout);
            this.loveTextView = (TextView) view.findViewById(R.id.f_fragment_heart_move_love_button_text);
            if (CEStorage.inst().isHeartMoveUser(member.Id)) {
                this.loveButtonLayout.setBackgroundResource(R.drawable.f_fragment_heart_move_loved_button_background);
                this.loveTextView.setText(R.string.liked);
            }
            setProfileForMulti(view);
        }
        return view;
    }

    private void setProfileForSingle(View view) {
        RoundedImageView picture = (RoundedImageView) view.findViewById(R.id.f_love_fragment_picture_single);
        // Needed because the single layout is also chosen when the list is null or empty.
        if (member.BodyShowSummary != null && !member.BodyShowSummary.isEmpty()) {
            ImageLoader.getInstance().displayImage(member.BodyShowSummary.get(0).PhotoUrl, picture, f_GeneralDisplayImageOptionNoMemory);
        }
        setCommonProfile(view);
    }

    private void setProfileForMulti(View view) {
        // onCreateView calls this only when the list holds at least four entries, so get(0) to
        // get(3) stay in range; any photos beyond the fourth are not shown. The views are found
        // through $id with the names f_love_fragment_picture_1 to f_love_fragment_picture_4, and
        // these use PhotoUrlIcon where the single layout uses PhotoUrl.
        for (int i = 0; i < 4; i++) {
            RoundedImageView bodyShowView = (RoundedImageView) view.findViewById($id("f_love_fragment_picture_" + (i + 1)));
            ImageLoader.getInstance().displayImage(member.BodyShowSummary.get(i).PhotoUrlIcon, bodyShowView, f_GeneralDisplayImageOptionNoMemory);
        }
        setCommonProfile(view);
    }

    /**
     * Set common item data
     *
     * @param view Field item view
     */
    public void setCommonProfile(View view) {

        TextView userName = (TextView) view.findViewById(R.id.f_love_fragment_profile_username);

        ImageView vipSymbol = (ImageView) view.findViewById(R.id.f_love_fragment_vip_symbol);
        int vipLevel = member.VipLevel;
        // The symbol drawable is looked up by a name built from the level, e.g. level 2 gives
        // "f_vip_icon_square_2". Non-VIP members get INVISIBLE rather than GONE, so the symbol
        // keeps its space in the layout.
        if (CoreEnums.VipLevel.isVip(vipLevel)) {
            vipSymbol.setVisibility(View.VISIBLE);
            vipSymbol.setImageResource(ViewUtil.$drawable(getActivity(), "f_vip_icon_square_" + vipLevel));
        } else {
            vipSymbol.setVisibility(View.INVISIBLE);
        }

        /*
         * Age Constellation Height/Weight
         */
        TextView basicInfoView = (TextView) view.findViewById(R.id.f_love_fragment_profile_basic_info);
        // Built as the formatted age, the constellation when StringUtil.isNotEdit returns false,
        // then height and weight with their unit strings. For example, age 25, constellation
        // "Leo", height 170 and weight 55 give the age text, " Leo ", "170", the height unit, "/",
        // "55" and the weight unit.
        StringBuilder basicInfo = new StringBuilder();
        basicInfo.append(String.format(getString(R.string.age_format), member.Age)).append(" ");
        if (!StringUtil.isNotEdit(member.Constellation)) {
            basicInfo.append(member.Constellation).append(" ");
        }
        basicInfo.append(member.Height).append(getResources().getString(R.string.f_unit_height))
                .append("/")
                .append(member.Weight).append(getResources().getString(R.string.f_unit_weight));
        basicInfoView.setText(basicInfo.toString());

        RoundedImageView headIcon = (RoundedImageView) view.findViewById(R.id.f_love_fragment_head_icon);
        ImageLoader.getInstance().displayImage(member.IconUrl, headIcon, CEOptionsConfig.c_GeneralDisplayImageOption);

        userName.setText(member.Name);

        // set item click listener
        loveItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, " member.Id: " + member.Id);
                // The detail screen gets only the member id, under the extra key "MemberId".
                Intent intent = new Intent(getActivity(), FUserDetailActivity.class);
                intent.putExtra("MemberId", member.Id);
                startActivity(intent);
            }
        });

        // heart move click event
        loveButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks are disabled while the request runs, so a quick second tap sends nothing.
                loveButtonLayout.setClickable(false);
                // The server call gets the current activity as its last argument.
                ServerUtil_UserV2.HeartMove(member.Id, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                    @Override
                    public void success(ServerUtil.EmptyResult data) {

                        // Clicks stay disabled once the server confirms.
                        loveButtonLayout.setClickable(false);

                        // Stored before the activity check, so the like is kept even when the
                        // fragment has been detached and the card is shown as liked the next time
                        // it is built.
                        CEStorage.inst().addHeartMoveUser(member.Id);

                        // The reply can arrive after the fragment has left its activity, and
                        // getActivity() then returns null.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loveButtonLayout.setBackgroundResource(R.drawable.f_fragment_heart_move_loved_button_background);
                                loveTextView.setText(R.string.liked);

                                // Needs loveFragment to be set, either by init or by the fallback
                                // in onCreate.
                                loveFragment.setHeartMoveCount();
                            }
                        });

                    }

                    // On failure the button keeps its look and is clickable again, so the user can
                    // retry.
                    @Override
                    public void fail(Request request, @Nullable Response response, Exception ex) {
                        loveButtonLayout.setClickable(true);
                    }
                }, getActivity());
            }
        });
        // A member already liked keeps the button unclickable, as after a confirmed like.
        if (CEStorage.inst().isHeartMoveUser(member.Id)) {
            loveButtonLayout.setClickable(false);
        }
    }
}
