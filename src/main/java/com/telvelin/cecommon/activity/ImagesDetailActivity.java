/*
 * Displays the image named by INTENT_IMAGE_URL_TAG and animates between the thumbnail's rectangle
 * and the view's full layout. On the first pre-draw, when the view has its size and screen
 * position, it derives a scale and offset that map the view onto the thumbnail. It applies them
 * and animates back to identity. close runs the same animation in reverse and then finishes with
 * no window transition; both a tap and the back key go through close.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.R;

/**
 * Shows one image full screen. It zooms out of the thumbnail's screen rectangle given in the
 * extras, and back into it when tapped.
 */
public class ImagesDetailActivity extends BaseActivity {
    private static final String TAG = ImagesDetailActivity.class.getSimpleName();
    public static final String INTENT_IMAGE_URL_TAG = "INTENT_IMAGE_URL_TAG";
    public static final String INTENT_IMAGE_X_TAG = "INTENT_IMAGE_X_TAG";
    public static final String INTENT_IMAGE_Y_TAG = "INTENT_IMAGE_Y_TAG";
    public static final String INTENT_IMAGE_W_TAG = "INTENT_IMAGE_W_TAG";
    public static final String INTENT_IMAGE_H_TAG = "INTENT_IMAGE_H_TAG";
    /**
     * Each direction of the zoom takes 250 ms.
     */
    private static final long c_AnimationDuration = 250;

    private ImageView imageView;
    /** Scale and offset that lay the full-screen image over the thumbnail; identity until laid out. */
    private float thumbScaleX = 1;
    private float thumbScaleY = 1;
    private float thumbTranslationX;
    private float thumbTranslationY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_images_detail);

        final Bundle extras = getIntent().getExtras();

        imageView = $(R.id.ce_activity_images_detail_image);
        ImageLoader.getInstance().displayImage(extras.getString(INTENT_IMAGE_URL_TAG), imageView, CEOptionsConfig.c_GeneralDisplayImageOption);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the setup runs once; otherwise every later
                // redraw would snap the view back to the thumbnail.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                // For example, a thumbnail 200 px wide over a view 1000 px wide gives a scale of
                // 0.2. A missing extra reads as 0 and gives a scale of 0.
                thumbScaleX = (float) extras.getInt(INTENT_IMAGE_W_TAG) / imageView.getWidth();
                thumbScaleY = (float) extras.getInt(INTENT_IMAGE_H_TAG) / imageView.getHeight();
                // Both positions are screen coordinates, so the difference moves the view's
                // top-left corner onto the thumbnail's. For example, a thumbnail at x = 100 over a
                // view at x = 0 gives an offset of 100.
                thumbTranslationX = extras.getInt(INTENT_IMAGE_X_TAG) - location[0];
                thumbTranslationY = extras.getInt(INTENT_IMAGE_Y_TAG) - location[1];
                // The pivot sits at the top-left so that scaling keeps that corner fixed, matching
                // offsets that were computed between top-left corners.
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                imageView.setScaleX(thumbScaleX);
                imageView.setScaleY(thumbScaleY);
                imageView.setTranslationX(thumbTranslationX);
                imageView.setTranslationY(thumbTranslationY);
                imageView.animate().setDuration(c_AnimationDuration)
                        .scaleX(1).scaleY(1).translationX(0).translationY(0);
                // Returning true lets this first frame draw, already shrunk onto the thumbnail, so
                // the zoom starts from there.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // Clearing the listener keeps a second tap from starting another close while the animation
        // runs.
        imageView.setOnClickListener(null);
        // If close runs before the first pre-draw, the fields are still identity, so the animation
        // changes nothing and finish follows after the duration.
        imageView.animate().setDuration(c_AnimationDuration)
                .scaleX(thumbScaleX).scaleY(thumbScaleY).translationX(thumbTranslationX).translationY(thumbTranslationY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Called right after finish so the system's exit animation is dropped and
                        // the zoom back is the only transition.
                        overridePendingTransition(0, 0);
                    }
                });
    }
}
