/*
 * Shows a say-hi button for one user that sends a greeting through ServerUtil_UserV2 and then
 * stays disabled. setUserId stores the id. When the id is 0 or CEStorage already records a
 * greeting to that user, it switches the background to the said-hi look and turns clicks off. A
 * click runs the same check before sending. On success the user is added to CEStorage, so later
 * views for the same user start disabled.
 */
package com.telvelin.ceversionf.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;

public class BottomSayHiButtonView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private RelativeLayout relativeLayout;
    /**
     * 0 stands for no user; setUserId and sayHiButtonClick both treat it as nothing to greet.
     */
    private long userId = 0L;

    public BottomSayHiButtonView(Context context) {
        super(context);
        init(context);
    }

    public BottomSayHiButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomSayHiButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.f_bottom_say_hi_button, this);
        this.context = context;
        relativeLayout = (RelativeLayout) findViewById(R.id.c_bottom_say_hi_button_layout);
        // Clicks are taken on the inner layout, because setUserId and the request callbacks change
        // its clickability and background.
        relativeLayout.setOnClickListener(this);
    }

    public void setUserId(long userId) {
        this.userId = userId;
        // This branch only disables; nothing here makes the button clickable again or restores its
        // first background.
        if (userId == 0 || CEStorage.inst().hasSayHiToUser(userId)) {
            relativeLayout.setBackgroundResource(R.drawable.f_user_detail_said_hi_background);
            relativeLayout.setClickable(false);
        }
    }

    private void sayHiButtonClick() {
        if (userId != 0L && !CEStorage.inst().hasSayHiToUser(userId)) {
            // Not clickable while the say-hi is sent, so a second tap sends no second one.
            relativeLayout.setClickable(false);
            ServerUtil_UserV2.SayHi(userId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                @Override
                public void success(ServerUtil.EmptyResult data) {
                    // Recording the user first makes every later hasSayHiToUser check refuse
                    // another greeting to them.
                    CEStorage.inst().addSayHiUser(userId);
                    relativeLayout.setClickable(false);
                    ViewUtil.showToast(getContext(), R.string.say_hi_success);

                    // without a looper on this thread, update the background on the main thread
                    if (Looper.myLooper() == null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout.setBackgroundResource(R.drawable.f_user_detail_said_hi_background);
                            }
                        });
                    } else {
                        relativeLayout.setBackgroundResource(R.drawable.f_user_detail_said_hi_background);
                    }
                }

                // A failure makes the button clickable again for another try.
                @Override
                public void fail(Request request, @Nullable Response response, Exception exception) {
                    // View.post runs the change on the main thread, where the view's taps are
                    // handled.
                    relativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayout.setClickable(true);
                        }
                    });
                }
            }, null);
        }
    }

    @Override
    public void onClick(View v) {
        sayHiButtonClick();
    }
}
