/*
 * Builds a full-width popup from an inflated alert layout with comment, buy-VIP and cancel
 * buttons, over a semi-transparent black background. The caller's listener receives clicks on the
 * comment and buy-VIP buttons. Cancel, a touch outside the window, and a release above the inner
 * panel all dismiss it.
 */
package com.telvelin.ceversionf.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvelin.ceversionf.R;

public class ReplyInterceptPopupWindow extends PopupWindow {

    private View view;

    private TextView commentButton;

    private TextView buyVipButton;

    private TextView cancelButton;

    public ReplyInterceptPopupWindow(Context mContext, View.OnClickListener itemsOnClick) {
        view = LayoutInflater.from(mContext).inflate(R.layout.f_popup_windows_reply_alert, null);

        commentButton = (TextView) view.findViewById(R.id.f_popup_window_comment);
        buyVipButton = (TextView) view.findViewById(R.id.f_popup_window_buy_vip);
        cancelButton = (TextView) view.findViewById(R.id.f_popup_window_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        // The same external listener handles both action buttons, so it must tell them apart by
        // view id; the popup is not dismissed here for these two.
        commentButton.setOnClickListener(itemsOnClick);
        buyVipButton.setOnClickListener(itemsOnClick);
        setOutsideTouchable(true);

        // A release above the panel dismisses the popup. If the panel's top is at 400 px, a
        // release at y=250 dismisses it and one at y=500 does not. Returning true consumes every
        // touch on the root view.
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {

                int height = view.findViewById(R.id.f_popup_window).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.popup_window_anim_style);

    }

}
