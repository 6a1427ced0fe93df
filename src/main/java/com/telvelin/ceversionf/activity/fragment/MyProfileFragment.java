/*
 * Shows the signed-in member's own profile: head icon, name, id, VIP badge, body-show and
 * private-photo strips, and a profile-completion percentage, all first drawn from the Member
 * cached in CEStorage. Each row, strip or the head icon opens another screen, and the screens that
 * can change profile data are opened for a result so that onActivityResult redraws only what that
 * screen can affect. The two photo strips are filled by separate server list requests whose
 * callbacks move to the UI thread before touching the adapters. The fragment registers itself with
 * the ProfileInterceptUtil singleton in onActivityCreated and removes itself in onDestroyView, so
 * completion changes reported there update the percentage text.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.activity.CEUploadHeadActivity;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.BodyShowSummary;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.activity.FEditMyProfileActivity;
import com.telvelin.ceversionf.activity.FSettingActivity;
import com.telvelin.ceversionf.activity.MyBodyShowActivity;
import com.telvelin.ceversionf.activity.MyPrivatePhotosActivity;
import com.telvelin.ceversionf.adapter.HorizontalImageAlbumListAdapter;
import com.telvelin.ceversionf.util.ProfileInterceptUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class MyProfileFragment extends BaseFragment implements ProfileInterceptUtil.SetProfileSuccessListener {

    private static final String TAG = MyProfileFragment.class.getSimpleName();

    private RoundedImageView headIcon;
    private TextView profileNicknameView;
    /**
     * Rows that serve only as click targets; their listeners are attached in bindViewListener.
     */
    private View buyVipLine, bodyShowLine, privatePhotosLine, editProfileLine, settingLine;
    private ImageView vipIcon;
    private HListView bodyshowsPhotos, privatePhotos;
    /**
     * Two instances of the same adapter class, one per strip; each holds a URL list that
     * setImageUrls replaces whole rather than appending to.
     */
    private HorizontalImageAlbumListAdapter privatePhotosAdapter, bodyshowPhotosAdapter;
    /**
     * Completion text is written from four places (setViewWithProfile, the edit-profile result,
     * the head-icon result and setProfileListener), and each one formats
     * ProfileInterceptUtil.refreshProfileRate() and appends "%".
     */
    private TextView profileRationView;

    /**
     * These request codes tell returns apart in onActivityResult; they share that switch with
     * ProfileInterceptUtil.c_RequestCodeForEditHeadIcon, so all of them must hold distinct values
     * or the switch will not compile.
     */
    private static final int c_RequestCodeForHeadIcon = 1;
    private static final int c_RequestCodeForBodyShow = 2;
    private static final int c_RequestCodeForPrivate = 3;
    private static final int c_RequestCodeForEditProfile = 4;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_fragment_profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here through BaseFragment's $ helpers, after onCreateView has
        // returned the inflated layout.
        super.onActivityCreated(savedInstanceState);
        headIcon = (RoundedImageView) $(R.id.f_fragment_my_profile_head_icon);
        profileNicknameView = $TextView(R.id.f_fragment_my_profile_user_name);
        buyVipLine = $(R.id.f_fragment_profile_buy_vip);
        bodyShowLine =  $(R.id.f_fragment_my_profile_bodyshows_line);
        privatePhotosLine = $(R.id.f_fragment_my_profile_private_photo_line);
        editProfileLine = $(R.id.f_fragment_edit_profile);
        settingLine = $(R.id.f_fragment_my_profile_setting_line);
        vipIcon = $ImageView(R.id.f_fragment_my_profile_vip_icon);
        bodyshowsPhotos = (HListView) $(R.id.f_fragment_my_profile_bodyshows_list);
        privatePhotos = (HListView) $(R.id.f_fragment_my_profile_private_photo_list);
        privatePhotosAdapter = new HorizontalImageAlbumListAdapter(getActivity());
        bodyshowPhotosAdapter = new HorizontalImageAlbumListAdapter(getActivity());
        bodyshowsPhotos.setAdapter(bodyshowPhotosAdapter);
        privatePhotos.setAdapter(privatePhotosAdapter);
        profileRationView = $TextView(R.id.f_fragment_my_profile_profile_ration);
        // The order matters: views and adapters must exist before setViewWithProfile writes to
        // them and starts the photo requests whose callbacks fill the adapters.
        setViewWithProfile();
        bindViewListener();
        // Registration comes last because the listener callback writes to profileRationView, which
        // must already be bound.
        ProfileInterceptUtil.getInstance( ).setSetProfileSuccessListener( this );
    }

    /**
     * Screens that can change profile data are opened with startActivityForResult and a request
     * code; buy-VIP and settings use plain startActivity, so returning from them triggers no
     * refresh here.
     */
    private void bindViewListener() {
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CEUploadHeadActivity.class);
                startActivityForResult(intent, c_RequestCodeForHeadIcon);
            }
        });
        buyVipLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyVipIntent = new Intent(getActivity(), BuyVipActivity.class);
                startActivity(buyVipIntent);
            }
        });
        bodyShowLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyBodyShowActivity.class);
                startActivityForResult(intent, c_RequestCodeForBodyShow);
            }
        });
        privatePhotosLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyPrivatePhotosActivity.class);
                startActivityForResult(intent, c_RequestCodeForPrivate);
            }
        });
        editProfileLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FEditMyProfileActivity.class);
                startActivityForResult(intent, c_RequestCodeForEditProfile);
            }
        });
        settingLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FSettingActivity.class);
                startActivity(intent);
            }
        });

        // Tapping any thumbnail opens the same management screen as the strip's row; the position
        // is ignored.
        bodyshowsPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyBodyShowActivity.class);
                startActivityForResult(intent, c_RequestCodeForBodyShow);
            }
        });
        privatePhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyPrivatePhotosActivity.class);
                startActivityForResult(intent, c_RequestCodeForPrivate);
            }
        });
    }

    /**
     * Dereferences the cached Member without a null check, so a stored profile must exist before
     * this runs. It also restarts both photo-strip requests each time it is called.
     */
    private void setViewWithProfile() {
        Member member = CEStorage.inst().getProfile();
        ImageLoader.getInstance().displayImage(member.IconUrl, headIcon, CEOptionsConfig.c_GeneralDisplayImageOptionSameGender);
        profileNicknameView.setText(member.Name);
        $TextView(R.id.f_fragment_my_profile_id_text)
                .setText(String.format(getString(R.string.id_format), member.Id));
        // The badge drawable is looked up by name, e.g. VipLevel 2 resolves "f_vip_icon_square_2";
        // non-VIP members get INVISIBLE, which keeps the badge's space in the layout.
        if (member.isVip()) {
            vipIcon.setImageResource($drawable( "f_vip_icon_square_" + member.VipLevel ));
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }

        Log.d(TAG, "photoCount = " + member.BodyShowCount);
        // The count shown comes from the cached Member, while the thumbnails come from a separate
        // server request, so the two can disagree until the profile is refetched.
        $TextView(R.id.f_fragment_my_profile_bodyshows_count_text)
                .setText(String.format(getString(R.string.body_shows_count_format), member.BodyShowCount));
        refreshBodyShow();

        Log.d(TAG, "privatePhotoCount = " + member.PrivatePhotosCount);
        $TextView(R.id.f_fragment_my_profile_private_photo_count_text)
                .setText(String.format(getString(R.string.private_photos_count_format), member.PrivatePhotosCount));
        refreshPrivatePhoto();

        // The "%" is concatenated after formatting instead of being written into the resource,
        // where String.format would read it as a format specifier.
        profileRationView.setText(String.format(getString(
                R.string.f_profile_complete_extent_format),
                ProfileInterceptUtil.getInstance( ).refreshProfileRate( ))+"%");

    }

    /**
     * Requests page 1 of the current user's body shows, keeping only each item's PhotoUrlIcon for
     * the strip. The fail handler is empty, so the strip keeps whatever thumbnails it already had.
     */
    private void refreshBodyShow(){
        ServerUtil_BodyShow.BodyShowList(CEStorage.inst().getUserId(), 1,
            new IServerRequestHandler<List<BodyShow>>() {

                    @Override
                    public void success(final List<BodyShow> data) {
                        // A fragment already detached has no activity; nothing is shown then.
                        if (getActivity() == null) return;
                        // Adapter changes and notifyDataSetChanged are posted to the UI thread
                        // because they redraw the HListView.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "body show size: " + data.size());
                                bodyshowPhotosAdapter.setImageUrls(getBodyShowUrls(data));
                                bodyshowPhotosAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }
        , null);
    }

    /**
     * Same pattern as refreshBodyShow for private photos, but with the id from
     * MyProfileUtil.myId() and URLs from PrivatePhoto.getUrlsList; failures leave the strip
     * unchanged.
     */
    private void refreshPrivatePhoto(){
        ServerUtil_UserV2.PrivatePhotosList(MyProfileUtil.myId(), 1,
                new IServerRequestHandler<List<PrivatePhoto>>() {

                    @Override
                    public void success(final List<PrivatePhoto> data) {
                        Log.d(TAG, "privatePhoto.size: " + data.size());
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                privatePhotosAdapter.setImageUrls(PrivatePhoto.getUrlsList(data));
                                privatePhotosAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }
        , null);
    }

    /**
     * The application-wide flag is cleared before the request so that another return cannot start
     * a second fetch, and the fail handler sets it again so a later return retries. When the flag
     * is false, nothing is fetched.
     */
    private void updateProfileIfNeed() {
        if (DatingAppApplication.getInstance().isNeedRefreshProfile()) {
            DatingAppApplication.getInstance().setNeedRefreshProfile(false);
            ServerUtil_UserV2.Profiles(
                    new IServerRequestHandler<Member>() {
                        @Override
                        public void success(Member data) {
                            // The new Member is stored before the activity check, so even a
                            // detached fragment leaves fresh data for the next view.
                            CEStorage.inst().setProfile(data);
                            Log.d(TAG, "Member BodyShowSummary.size:" + data.BodyShowSummary);
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Redraws everything from the newly stored Member, which also
                                    // starts new photo-list requests.
                                    setViewWithProfile();
                                    // These notifications redraw the current URL lists; the fresh
                                    // lists arrive later through the requests that
                                    // setViewWithProfile started.
                                    bodyshowPhotosAdapter.notifyDataSetChanged();
                                    privatePhotosAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void fail(Request request, @Nullable Response response, Exception e) {
                            Log.e(TAG, StringUtil.getStackTraceString(e));
                            DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                        }
                    }
                    , null);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Maps each summary to its PhotoUrlIcon in list order; an empty input gives an empty list, and
     * any BodyShowSummary subtype such as BodyShow is accepted.
     */
    private List<String> getBodyShowUrls(List<? extends BodyShowSummary> summaryList){
        ArrayList<String> urls = new ArrayList<String>();
        for(BodyShowSummary s: summaryList){
            urls.add(s.PhotoUrlIcon);
        }
        return urls;
    }

    @Override
    public void onSelect() {
        // Passes this fragment as the listener, so completion changes made through the intercept
        // dialogs come back through setProfileListener.
        ProfileInterceptUtil.getInstance( ).showInterceptDialogs(getActivity(), this );
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDisplaying()) {
            Log.d(TAG, "onResume[isDisplaying=true]");
        } else {
            Log.d(TAG, "onResume[isDisplaying=false]");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so each case refreshes even when the opened screen was
        // cancelled.
        switch (requestCode) {
            // The head-icon upload started by the intercept dialog takes this path as well.
            case ProfileInterceptUtil.c_RequestCodeForEditHeadIcon:
            case c_RequestCodeForHeadIcon:
                refreshHeadIconAndProfileRation();
                break;
            case c_RequestCodeForBodyShow:
                Log.d(TAG, "body show for result");
                // Body-show and private-photo returns both go through updateProfileIfNeed, which
                // fetches only if the application's refresh flag was set.
                updateProfileIfNeed();
                break;
            case c_RequestCodeForPrivate:
                Log.d(TAG, "private photo for result");
                updateProfileIfNeed();
                break;
            case c_RequestCodeForEditProfile:
                Log.d(TAG, "edit profile for result");
                // Marks the rate as stale before refreshProfileRate recomputes it; the name is
                // read from the cached profile, not fetched from the server.
                ProfileInterceptUtil.getInstance().setNeedRefreshProfileRation(true);
                Member m = CEStorage.inst().getProfile();
                profileNicknameView.setText(m.Name);
                profileRationView.setText(String.format(getString(
                        R.string.f_profile_complete_extent_format),
                        ProfileInterceptUtil.getInstance().refreshProfileRate())+"%");
                break;

            default:
                break;
        }
    }

    /**
     * Marks the rate stale, reloads the icon from the cached IconUrl using display options chosen
     * by the user's gender (setViewWithProfile uses the same-gender option instead), and then
     * recomputes the percentage.
     */
    private void refreshHeadIconAndProfileRation(){

        ProfileInterceptUtil.getInstance().setNeedRefreshProfileRation(true);
        Member m = CEStorage.inst().getProfile();
        String headIconUrl = m.IconUrl;

        Log.d(TAG, "upload head icon result, image path: " + headIconUrl);
        ImageLoader.getInstance().displayImage(headIconUrl, headIcon,
                CEOptionsConfig.optionForGender(MyProfileUtil.myGender()));
        profileRationView.setText(String.format(getString(
                R.string.f_profile_complete_extent_format),
                ProfileInterceptUtil.getInstance( ).refreshProfileRate())+"%");
    }

    @Override
    public void setProfileListener( int profileRation ){
        // The passed value is only logged; the text is recomputed through refreshProfileRate(),
        // the same as everywhere else.
        Log.d(TAG, "profileRation: " + profileRation);
        getActivity( ).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                profileRationView.setText(String.format(getString(
                        R.string.f_profile_complete_extent_format),
                        ProfileInterceptUtil.getInstance().refreshProfileRate())+"%");
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated registers again when a view is made anew.
        ProfileInterceptUtil.getInstance().removeProfileListener();
    }
}
