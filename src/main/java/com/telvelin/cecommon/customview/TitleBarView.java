/*
 * A title bar compound view that inflates ce_title_bar into itself and styles it from XML
 * attributes: center, left and right texts, two icons with paddings, text colours and sizes, and a
 * background colour with alpha. initView reads the attributes into fields, then initViewComponents
 * pushes them onto the child views. Setters later reapply a single piece through the same paths.
 * Unset values use sentinels: null text hides the view, Integer.MAX_VALUE colour and 0 size keep
 * the layout's own, and -1 padding leaves padding alone. When the left icon is shown, tapping the
 * left area finishes the hosting Activity.
 */
package com.telvelin.cecommon.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.utils.StringUtil;

public class TitleBarView extends RelativeLayout {
    private static final String TAG = TitleBarView.class.getSimpleName();
    private String centerTitleText = "";
    private String leftTitleText = "";
    private String rightTitleText = "";
    private boolean showLeftIcon = false;
    private boolean showRightIcon = false;
    private int barBackgroundColor;
    private float barBackgroundAlpha;
    private Drawable leftIcon = null;
    private Drawable rightIcon = null;
    /**
     * -1 means unset; padding is applied only when the value is >= 0.
     */
    private float leftIconPadding = -1;
    private float rightIconPadding = -1;
    /**
     * Integer.MAX_VALUE is the unset sentinel, so an actual colour with exactly that int value
     * would also be treated as unset.
     */
    private int titleColor = Integer.MAX_VALUE;
    private int leftTitleColor = Integer.MAX_VALUE;
    private int rightTitleColor = Integer.MAX_VALUE;
    /**
     * 0 keeps the layout's text size; any other value is applied in pixels.
     */
    private float centerTitleSize;
    private float leftTitleSize;
    private float rightTitleSize;

    private ImageView leftIconView;
    private ImageView rightIconView;
    private TextView titleTextView;
    private TextView leftTextView;
    private TextView nextTextView;
    private View leftAreaView; /** the view which is the set the action when touch left text or icon*/
    private View rightAreaView;
    private View barLayout;

    public TitleBarView(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * The one-argument constructor passes null attrs, so each getter below falls back to its given
     * default.
     */
    private void initView(Context context, AttributeSet attrs) {
        // load components from layout file
        inflate(context, R.layout.ce_title_bar, this);
        titleTextView = (TextView) findViewById(R.id.ce_title_bar_center_text);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBarView, 0, 0);
        try {
            //parse the attributes to custom the title bar view
            centerTitleText = a.getString(R.styleable.TitleBarView_center_title);
            leftTitleText = a.getString(R.styleable.TitleBarView_left_title);
            rightTitleText = a.getString(R.styleable.TitleBarView_right_title);
            showLeftIcon = a.getBoolean(R.styleable.TitleBarView_show_left_icon, false);
            showRightIcon = a.getBoolean(R.styleable.TitleBarView_show_right_icon, false);
            barBackgroundColor = a.getColor(R.styleable.TitleBarView_bar_background,
                    context.getResources().getColor(R.color.ce_theme_color));
            leftIcon = a.getDrawable(R.styleable.TitleBarView_left_icon);
            rightIcon = a.getDrawable(R.styleable.TitleBarView_right_icon);
            leftIconPadding = a.getDimension(R.styleable.TitleBarView_left_icon_padding, -1);
            rightIconPadding = a.getDimension(R.styleable.TitleBarView_right_icon_padding, -1);
            titleColor = a.getColor(R.styleable.TitleBarView_title_color, Integer.MAX_VALUE);
            leftTitleColor = a.getColor(R.styleable.TitleBarView_left_title_color, Integer.MAX_VALUE);
            rightTitleColor = a.getColor(R.styleable.TitleBarView_right_title_color, Integer.MAX_VALUE);
            centerTitleSize = a.getDimension(R.styleable.TitleBarView_center_title_text_size, 0);
            leftTitleSize = a.getDimension(R.styleable.TitleBarView_left_title_text_size, 0);
            rightTitleSize = a.getDimension(R.styleable.TitleBarView_right_title_text_size, 0);
            // Defaults to 1, so the bar is fully opaque unless the attribute says otherwise.
            barBackgroundAlpha = a.getFloat(R.styleable.TitleBarView_bar_background_alpha, 1f);
        } finally {
            // Recycled in finally, so the array is released even if a getter throws.
            a.recycle();
        }

        // Must be found before initViewComponents, because updateBarBackgroundColor draws on it.
        barLayout = findViewById(R.id.ce_title_bar_layout);
        initViewComponents();

    }

    /**
     * determine which components should be displayed and to setup left as the default action part.
     */
    public void initViewComponents() {
        // if the text is not set, don't show the text box for usage of BaseActivity
        setTextOrHide(R.id.ce_title_bar_center_text, centerTitleText, titleColor, centerTitleSize);
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);

        // INVISIBLE rather than GONE, so hidden icons still take their space and the layout does
        // not shift.
        findViewById(R.id.ce_title_bar_right_icon).setVisibility(showRightIcon ? VISIBLE : INVISIBLE);
        leftIconView = (ImageView) findViewById(R.id.ce_title_bar_left_icon);
        leftIconView.setVisibility(showLeftIcon ? VISIBLE : INVISIBLE);
        if (leftIcon != null) {
            leftIconView.setImageDrawable(leftIcon);
        }
        if (leftIconPadding >= 0){
            // Left padding only for the left icon; the right icon below gets right padding only.
            leftIconView.setPadding((int)leftIconPadding, 0, 0, 0);
        }
        rightIconView = (ImageView) findViewById(R.id.ce_title_bar_right_icon);
        if (rightIcon != null){
            rightIconView.setImageDrawable(rightIcon);
        }
        if (rightIconPadding >= 0){
            rightIconView.setPadding(0, 0, (int)rightIconPadding, 0);
        }
        titleTextView = (TextView) findViewById(R.id.ce_title_bar_center_text);
        // No listener is installed otherwise; callers can attach one through getLeftAreaView.
        if (showLeftIcon) {
            setDefaultLeftPartAction();
        }
        updateBarBackgroundColor();

    }

    /**
     * Clamps to [0, 1], so 1.5 becomes 1 and -0.2 becomes 0. The colour is recomputed only when
     * the clamped value differs from the stored one.
     */
    public void setBarBackgroundAlpha(float barBackgroundAlpha) {
        if (barBackgroundAlpha < 0){
            barBackgroundAlpha = 0f;
        }
        if (barBackgroundAlpha > 1){
            barBackgroundAlpha = 1f;
        }
        if (barBackgroundAlpha != this.barBackgroundAlpha) {
            this.barBackgroundAlpha = barBackgroundAlpha;
            updateBarBackgroundColor();
        }
    }

    public void setCenterTitleText(String centerTitleText) {
        this.centerTitleText = centerTitleText;
        setTextOrHide(R.id.ce_title_bar_center_text, centerTitleText, titleColor, centerTitleSize);
    }


    public void setLeftTitleText(String leftTitleText) {
        this.leftTitleText = leftTitleText;
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);
    }

    public void setRightTitleText(String rightTitleText) {
        this.rightTitleText = rightTitleText;
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);
    }

    public void setLeftIcon(int leftIconRes) {
        // Only the image changes; the icon stays invisible unless show_left_icon was true.
        this.leftIcon = getResources().getDrawable(leftIconRes);
        if (leftIcon != null){
            leftIconView.setImageDrawable(leftIcon);
        }
    }

    public void setRightIcon(int rightIconRes) {
        this.rightIcon = getResources().getDrawable(rightIconRes);
        if (rightIcon != null) {
            rightIconView.setImageDrawable(rightIcon);
        }
    }

    private void updateBarBackgroundColor(){
        //NOTICE: actually logic should set the transparent value in background, but is
        // original background can't be modified. Here used tricky way.
        int backgroundColorARGB = ((int)(barBackgroundAlpha * 255)) << 24 | (barBackgroundColor & 0xffffff);
        barLayout.setBackgroundColor(backgroundColorARGB);
    }

    /**
     * Applies the colour as given, without storing it or applying barBackgroundAlpha. A later
     * alpha change redraws from the stored attribute colour.
     */
    public void setBarBackgroundColor(int barBackgroundColor) {
        barLayout.setBackgroundColor(barBackgroundColor);
    }

    /**
     *  set the background color of action bar by pass in color resource id
     * @param barBackgroundColorRes
     */
    public void setBarBackgroundColorRes(int barBackgroundColorRes){
        // Like setBarBackgroundColor, this bypasses the stored colour and alpha.
        barLayout.setBackgroundColor(getResources().getColor(barBackgroundColorRes));
    }

    public void setRightTextColorRes(int colorRes) {
        // Stored, so later setRightTitleText calls keep this colour. If the text is empty, the
        // view is only hidden.
        rightTitleColor = getResources().getColor(colorRes);
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);
    }

    public void setLeftTextColorRes(int colorRes) {
        leftTitleColor = getResources().getColor(colorRes);
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);
    }

    /**
     * Set the text view's attribute such as content, color and size. If the given text is null or empty,
     * will hide this text box.
     * @param textViewId
     * @param text
     * @param textColor
     * @param textSize
     */
    private void setTextOrHide(int textViewId, String text, int textColor, float textSize) {
        // Hiding uses INVISIBLE, so the slot keeps its space. Colour and size are applied only
        // when they are not their unset sentinels.
        if (StringUtil.isNullOrEmpty(text)) {
            findViewById(textViewId).setVisibility(INVISIBLE);
        } else {
            if (textColor != Integer.MAX_VALUE){
                ((TextView)findViewById(textViewId)).setTextColor(textColor);
            }
            if (textSize != 0){
                ((TextView)findViewById(textViewId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            ((TextView)findViewById(textViewId)).setText(text);
            findViewById(textViewId).setVisibility(VISIBLE);
        }
    }

    private void setDefaultLeftPartAction() {
        // The context is cast to Activity, so the view must be hosted by an Activity for this
        // click to work.
        findViewById(R.id.ce_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public View getRightAreaView() {
        // Looked up lazily on first call and cached for later calls.
        if (rightAreaView == null) {
            rightAreaView = findViewById(R.id.ce_title_bar_right);
        }
        return rightAreaView;
    }

    public View getLeftAreaView() {
        if (leftAreaView == null) {
            leftAreaView = findViewById(R.id.ce_title_bar_left);
        }
        return leftAreaView;
    }

    public String getLeftTitleText() {
        // May be null if the attribute was absent and no setter ran.
        return leftTitleText;
    }
}
