/*
 * Shows a swipeable full-screen gallery of one user's photos and lets the viewer love a body show,
 * say hi, report the user, or delete their own private photo. The photo lists come through static
 * fields set by newViewPhotosIntent rather than intent extras. initAdapter moves them into
 * instance lists and builds one flat url list with body shows first, then private photos, then
 * private photo urls. Every page index is mapped back to its source by subtracting earlier list
 * sizes. onPageScrolled restyles the bottom bar and title for the page in view, and onPause
 * returns the current index to the caller.
 */
package com.telvelin.cecommon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.AudioPlayerView;
import com.telvelin.cecommon.customview.DisclosePopupWindow;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.BodyShowSummary;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.PrivatePhoto;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = ViewPhotosActivity.class.getSimpleName();
    /**
     * c_ExtraUserId is read in onCreate to tell own photos from another user's; c_ExtraIndexKey
     * and c_ExtraResultCode carry the page index back in onPause.
     */
    public static final String c_ExtraUserId = "userId",
            c_ExtraIndexKey = "resultIndex";
    public static final int c_ExtraResultCode = 10012;

    private TitleBarView titleBarView;
    private TextView photoContentText;
    private ViewPager photosViewPager;
    private TextView loveCount;
    private ImageView loveIcon;
    private ImageView sayHiView;
    private TextView sayHiText;

    private int startAtPageIndex;

    private ViewPhotosViewPagerAdapter photosViewPagerAdapter;

    /**
     * Instance copies of the page sources; photoUrls is derived from the other three and must be
     * cleared before each initAdapter call, since that method only appends.
     */
    private List<BodyShowSummary> bodyShowSummaries = new ArrayList<>();
    private List<PrivatePhoto> privatePhotos = new ArrayList<>();
    private List<String> privatePhotoUrls = new ArrayList<>();
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Handoff slots filled by newViewPhotosIntent and emptied by initAdapter, so each set of lists
     * is consumed by one activity instance.
     */
    public static List<? extends BodyShowSummary> gBodyShowSummaries;
    public static List<PrivatePhoto> gPrivatePhotos;
    public static List<String> gPrivatePhotoUrls;
    public static int gStartAtPageIndex = 0;
    private boolean isMyPhoto;
    private long userId = 0;

    /**
     * Stores the lists and start index in the static slots and returns an intent that carries none
     * of them; the caller adds c_ExtraUserId if the viewer is not the photo owner, otherwise
     * userId stays 0.
     */
    public static Intent newViewPhotosIntent(
            Context context,
            List<? extends BodyShowSummary> bodyshows,
            List<PrivatePhoto> privatePhotos,
            List<String> privatePhotoUrls,
            int startPageIndex) {
        gBodyShowSummaries = bodyshows;
        gPrivatePhotos = privatePhotos;
        gPrivatePhotoUrls = privatePhotoUrls;
        gStartAtPageIndex = startPageIndex;

        return new Intent(context, ViewPhotosActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_view_photos);

        userId = getIntent().getLongExtra(c_ExtraUserId, 0);
        titleBarView = $(R.id.f_activity_view_photo_title_bar_view);

        // A match with the signed-in user's id turns the say-hi button into a delete button and
        // clears the right title text; otherwise the right title area opens the report popup
        // anchored to the bottom of the root view.
        if (userId == MyProfileUtil.myId()) {
            isMyPhoto = true;
            titleBarView.setRightTitleText("");
        } else {
            isMyPhoto = false;
            titleBarView
                    .getRightAreaView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisclosePopupWindow disclosePopupWindow = new DisclosePopupWindow(
                                    ViewPhotosActivity.this,
                                    userId);
                            disclosePopupWindow
                                    .showAtLocation(
                                            (View) findViewById(R.id.f_activity_view_photos),
                                            Gravity.BOTTOM,
                                            0,
                                            0);
                        }
                    });
        }
        photoContentText = $(R.id.f_activity_view_photos_bodyshow_text);
        photosViewPager = $(R.id.f_activity_view_photos_view_pager);
        loveCount = $(R.id.f_activity_view_photos_love_count);
        loveIcon = $(R.id.f_activity_view_photos_bodyshow_love_icon);
        loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loveIconClick();
            }
        });
        sayHiView = $(R.id.f_activity_view_photos_say_hi_icon);
        sayHiText = $(R.id.f_activity_view_say_hi_text);
        sayHiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button does two jobs, chosen by isMyPhoto: deletion asks for
                // confirmation first, while say-hi is sent at once and is recorded in storage only
                // after the server succeeds.
                if (isMyPhoto) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewPhotosActivity.this);
                    builder.setMessage(R.string.are_you_delete);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDeletePrivatePhoto();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    ServerUtil_UserV2.SayHi(userId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                        @Override
                        public void success(ServerUtil.EmptyResult data) {
                            CEStorage.inst().addSayHiUser(userId);
                            showToast(R.string.say_hi_success);
                        }

                        @Override
                        public void fail(Request request, @Nullable Response response, Exception ex) {
                        }
                    }, null);
                }
            }
        });

        // A recreated activity (e.g. after a rotation) takes back the lists its earlier instance
        // kept, since initAdapter cleared the static lists the first time.
        List<?>[] keptLists = (List<?>[]) getLastCustomNonConfigurationInstance();
        if (keptLists != null) {
            gBodyShowSummaries = (List<? extends BodyShowSummary>) keptLists[0];
            gPrivatePhotos = (List<PrivatePhoto>) keptLists[1];
            gPrivatePhotoUrls = (List<String>) keptLists[2];
        }

        // The gender is fixed to Female here and only selects the image loader's placeholder
        // options.
        photosViewPagerAdapter = new ViewPhotosViewPagerAdapter(this, CoreEnums.Gender.Female);
        photosViewPager.addOnPageChangeListener(this);
        // initAdapter must run before setAdapter and setCurrentItem, because getCount reads
        // photoUrls and startAtPageIndex is set inside it.
        initAdapter();
        photosViewPager.setAdapter(photosViewPagerAdapter);
        photosViewPager.setCurrentItem(startAtPageIndex);

        // Subclass hook, called last so overrides see a fully built title bar and pager.
        setTitleBar(titleBarView);
    }

    protected void setTitleBar(TitleBarView titleBar) {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Index order must match the casts in onCreate: body shows, private photos, then private
        // photo urls.
        return new List<?>[]{bodyShowSummaries, privatePhotos, privatePhotoUrls};
    }

    /**
     * Copies any waiting static lists into the instance lists and then nulls the slots. On the
     * second call after a delete the slots are already null, so only photoUrls is rebuilt from the
     * trimmed instance lists. The start index is likewise reset to 0 once read.
     */
    private void initAdapter() {
        if (gBodyShowSummaries != null) {
            bodyShowSummaries.addAll(gBodyShowSummaries);
            gBodyShowSummaries = null;
        }

        if (gPrivatePhotos != null) {
            privatePhotos.addAll(gPrivatePhotos);
            gPrivatePhotos = null;
        }

        if (gPrivatePhotoUrls != null) {
            privatePhotoUrls.addAll(gPrivatePhotoUrls);
            gPrivatePhotoUrls = null;
        }

        startAtPageIndex = gStartAtPageIndex;
        gStartAtPageIndex = 0;

        // Pages are ordered: body shows, then private photos, then private photo urls
        for (BodyShowSummary b : bodyShowSummaries) {
            // Example: 2 body shows, 3 private photos and 1 url give 6 pages; pages 0-1 are body
            // shows, 2-4 private photos and 5 the url.
            photoUrls.add(b.PhotoUrl);
        }
        for (PrivatePhoto p : privatePhotos) {
            photoUrls.add(p.PhotoUrl);
        }
        photoUrls.addAll(privatePhotoUrls);

    }

    /**
     * Each page's key object is its view, so pages with the same url stay apart. destroyItem
     * removes that view from the pager.
     */
    private class ViewPhotosViewPagerAdapter extends PagerAdapter {
        private Context context;
        private CoreEnums.Gender gender;

        public ViewPhotosViewPagerAdapter(Context context, CoreEnums.Gender gender) {
            this.context = context;
            this.gender = gender;
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison, because instantiateItem returns the inflated view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(context, R.layout.ce_inflater_activity_view_photos_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.f_activity_view_photos_image_imageview);

            final View recordingView = view.findViewById(R.id.f_activity_view_photos_recording_area);
            final TextView recordingTextView = (TextView) view.findViewById(R.id.f_activity_view_photos_image_recording_text_view);
            AudioPlayerView playerView = (AudioPlayerView) view.findViewById(R.id.f_activity_view_photos_image_audio_player);
            // Keeps the recording label in step with the player: "pause" while playing, "play"
            // when paused or finished.
            playerView.setAudioStatusListener(new AudioPlayerView.AudioStatusListener() {
                @Override
                public void playing() {
                    recordingTextView.setText(R.string.pause_recording);
                }

                @Override
                public void pause() {
                    recordingTextView.setText(R.string.play_recording);
                }

                @Override
                public void playOver() {
                    recordingTextView.setText(R.string.play_recording);
                }
            });
            ImageLoader.getInstance().displayImage(
                    photoUrls.get(position),
                    imageView,
                    CEOptionsConfig.optionForGender(gender));

            // Tagging the page root with its url lets the page be found later by url.
            view.setTag(photoUrls.get(position));
            // Only body-show pages can carry a recording; for them the area shows when
            // RecordingUrl is non-empty. INVISIBLE rather than GONE keeps the image layout the
            // same on every page.
            if (position < bodyShowSummaries.size()) {
                if (!StringUtil.isNullOrEmpty(bodyShowSummaries.get(position).RecordingUrl)) {
                    recordingView.setVisibility(View.VISIBLE);
                    playerView.setAudioPath(bodyShowSummaries.get(position).RecordingUrl);
                } else {
                    recordingView.setVisibility(View.INVISIBLE);
                }
            } else {
                recordingView.setVisibility(View.INVISIBLE);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }
    }

    /**
     * Love acts only on body-show pages that are not yet loved and are full BodyShow objects,
     * because a plain summary has no LoveCount. The shown count is LoveCount + 1 while LoveCount
     * itself stays unchanged, matching onPageScrolled, which adds 1 for loved shows: LoveCount 4
     * shows 5 now and again after swiping back.
     */
    private void loveIconClick() {
        int currentItem = photosViewPager.getCurrentItem();
        if (currentItem < bodyShowSummaries.size()) {
            final BodyShowSummary bodyShowSummary = bodyShowSummaries.get(currentItem);
            if (!CEStorage.inst().isBodyShowLoved(bodyShowSummary.BodyShowId)) {
                if (bodyShowSummary instanceof BodyShow) {
                    final BodyShow bodyShow = (BodyShow) bodyShowSummary;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loveIcon.setImageResource(R.drawable.ce_view_photo_praised_icon);
                            loveCount.setText(String.valueOf(bodyShow.LoveCount + 1));
                        }
                    });
                    // Marked loved locally before the server call, and the call passes no handler,
                    // so the icon and count do not wait on or react to the response.
                    CEStorage.inst().addLovedBodyShow(bodyShow.BodyShowId);
                    ServerUtil_BodyShow.Love(bodyShow.BodyShowId, null, null);
                }
            }
        }
    }

    /**
     * Deletes only real private photos: pages before bodyShowSummaries.size() are body shows, and
     * pages past the private photos are bare urls with no id. Example: with 2 body shows and 3
     * private photos, page 3 gives privateIndex 1, while page 5 gives 3, which fails the size
     * check.
     */
    private void onDeletePrivatePhoto() {
        final int currentItem = photosViewPager.getCurrentItem();
        final int privateIndex = currentItem - bodyShowSummaries.size();
        if (currentItem >= bodyShowSummaries.size() && privateIndex < privatePhotos.size()) {
            final PrivatePhoto privatePhoto = privatePhotos.get(privateIndex);
            ServerUtil_UserV2.DeletePrivatePhoto(privatePhoto.PhotoId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                @Override
                public void success(ServerUtil.EmptyResult data) {
                    // The success callback is switched to the UI thread because it removes a list
                    // entry and rebuilds the pager's data.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Flags the profile for a reload so other screens see the photo gone.
                            DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                            privatePhotos.remove(privatePhoto);
                            photoUrls.clear();
                            initAdapter();
                            // Setting the adapter again makes the pager discard its pages and
                            // build them from the rebuilt photoUrls.
                            photosViewPager.setAdapter(photosViewPagerAdapter);
                            if (photoUrls.isEmpty()) {
                                // With no pages left, the delete button is hidden, since
                                // onPageScrolled has no page to restyle it.
                                setRightBottomVisible(false);
                            } else {
                                // Returns to the same index, so the photo after the deleted one
                                // comes into view.
                                photosViewPager.setCurrentItem(currentItem);
                            }
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception ex) {
                }
            }, this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Private pages hide the love and text views and show "private photo" as the title. The
        // owner gets a delete button; other viewers get no button, though the icon is still reset
        // to say-hi. The tag records which icon is showing.
        if (position >= bodyShowSummaries.size()) {
            refreshViewVisibility(false);
            if (isMyPhoto) {
                setRightBottomVisible(!photoUrls.isEmpty());
                sayHiView.setImageResource(R.drawable.delete);
                sayHiText.setText(R.string.delete);
                sayHiView.setTag(R.drawable.delete);
            } else {
                setRightBottomVisible(false);
                sayHiView.setImageResource(R.drawable.say_hi_icon);
                sayHiText.setText(R.string.say_hi);
                sayHiView.setTag(R.drawable.say_hi_icon);
            }
            titleBarView.setCenterTitleText(getString(R.string.private_photo));
        } else {
            final BodyShowSummary b = bodyShowSummaries.get(position);
            photoContentText.setVisibility(View.VISIBLE);
            // Full body shows get the date title, love count and text. The owner sees no say-hi
            // button, while other viewers do. A plain summary hides the count and text but still
            // gets its love icon set below.
            if (b instanceof BodyShow) {
                BodyShow bs = (BodyShow) b;
                refreshViewVisibility(true);
                if (isMyPhoto) {
                    setRightBottomVisible(false);
                } else {
                    setRightBottomVisible(true);
                }
                titleBarView.setCenterTitleText(TimeUtil.getDashedDateMMdd(bs.PublishTime));

                int loveCountValue = bs.LoveCount;
                if (CEStorage.inst().isBodyShowLoved(b.BodyShowId)) {
                    loveCountValue++;
                }
                loveCount.setText(String.valueOf(loveCountValue));

                photoContentText.setText(bs.Content);
            } else {
                loveCount.setVisibility(View.INVISIBLE);
                photoContentText.setVisibility(View.INVISIBLE);
            }
            if (CEStorage.inst().isBodyShowLoved(b.BodyShowId)) {
                loveIcon.setImageResource(R.drawable.ce_view_photo_praised_icon);
            } else {
                loveIcon.setImageResource(R.drawable.ce_view_photo_praise_icon);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The result is set on every pause, so the caller receives the index of the page on screen
     * even when the user leaves with back.
     */
    @Override
    protected void onPause() {
        // Runs on every pause so the returned index is always set.
        super.onPause();
        Intent resultData = new Intent();
        resultData.putExtra(c_ExtraIndexKey, photosViewPager.getCurrentItem());
        setResult(c_ExtraResultCode, resultData);
    }

    /**
     * Keeps the button and its label shown or hidden together; INVISIBLE leaves the bottom bar's
     * layout unchanged.
     */
    private void setRightBottomVisible(boolean isVisibility) {
        if (isVisibility) {
            sayHiView.setVisibility(View.VISIBLE);
            sayHiText.setVisibility(View.VISIBLE);
        } else {
            sayHiView.setVisibility(View.INVISIBLE);
            sayHiText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Body-show-only views (text, love icon, love count) shown or hidden as a group, so private
     * pages never show stale love data.
     */
    private void refreshViewVisibility(boolean isBodyShow) {
        if (isBodyShow) {
            photoContentText.setVisibility(View.VISIBLE);
            loveIcon.setVisibility(View.VISIBLE);
            loveCount.setVisibility(View.VISIBLE);
        } else {
            photoContentText.setVisibility(View.INVISIBLE);
            loveIcon.setVisibility(View.INVISIBLE);
            loveCount.setVisibility(View.INVISIBLE);
        }
    }

}
