/*
 * Builds a full-width popup that offers report, blacklist and cancel actions for one user. The
 * constructor inflates the layout and stores the user id as the tag of the report and blacklist
 * buttons. It points both buttons at this class's onClick, which reads the id back from the tag,
 * dismisses the popup and starts the action. A caller can register a listener that is told once
 * either action has started. Cancel, a tap above the content or a touch outside only dismiss.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.cecommon.R;

public class DisclosePopupWindow extends PopupWindow implements View.OnClickListener {
    private View view;
    private TextView discloseButton;
    private TextView cancelButton;
    private Context context;
    private TextView blacklistButton;
    private OnPopWindowClickLister onPopWindowClickLister;

    /**
     * Each method gets the user id given to the constructor and runs right after the action
     * starts; it does not wait for the report request to finish.
     */
    public interface OnPopWindowClickLister {
        void onDiscloseItemClick(long userId);

        void onBlacklistItemClick(long userId);
    }

    public DisclosePopupWindow(Context context, long userId) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.f_popup_windows_disclose, null);

        discloseButton = (TextView) view.findViewById(R.id.f_popup_window_disclose);
        blacklistButton = (TextView) view.findViewById(R.id.f_popup_window_blacklist);
        cancelButton = (TextView) view.findViewById(R.id.f_popup_window_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The long is boxed into a Long tag. onClick casts the tag back, so any other tag type on
        // these buttons would throw there.
        discloseButton.setTag(userId);
        discloseButton.setOnClickListener(this);
        blacklistButton.setTag(userId);
        blacklistButton.setOnClickListener(this);

        this.setOutsideTouchable(true);
        // dismiss when the touch ends above the popup content
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop gives where the content box starts inside the root and getY is relative
                // to the root. So y < height means the finger lifted in the dimmed area above the
                // content.
                int height = view.findViewById(R.id.f_popup_window).getTop();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true keeps the touch sequence on this listener, so the later ACTION_UP
                // arrives here.
                return true;
            }
        });

        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        // Semi-transparent black behind the content view.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.popup_window_anim_style);
    }

    public void setOnPopWindowClickLister(OnPopWindowClickLister onPopWindowClickLister) {
        this.onPopWindowClickLister = onPopWindowClickLister;
    }

    @Override
    public void onClick(View v) {
        Long userId = (Long) v.getTag();
        switch (v.getId()) {
            case R.id.f_popup_window_disclose:
                dismiss();
                // The popup is dismissed before the request, and the result only shows a toast;
                // the listener below runs without waiting for it.
                ServerUtil_UserV2.Disclose(userId, 1, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                    @Override
                    public void success(ServerUtil.EmptyResult data) {
                        ViewUtil.showToast(context, R.string.f_denounce_success);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception exception) {
                        ViewUtil.showToast(context, R.string.send_fail);
                    }
                }, null);
                if (onPopWindowClickLister != null) {
                    onPopWindowClickLister.onDiscloseItemClick(userId);
                }

                break;
            case R.id.f_popup_window_blacklist:
                dismiss();
                // The blacklist is stored locally through CEStorage; no server request is made for
                // it here.
                CEStorage.inst().addToBlacklist(userId);
                ViewUtil.showToast(context, R.string.blacklist_success);
                // the message list hides blacklisted users on this broadcast
                context.sendBroadcast(new Intent("BlacklistBroadcast"));
                if (onPopWindowClickLister != null) {
                    onPopWindowClickLister.onBlacklistItemClick(userId);
                }
                break;
        }
    }
}
