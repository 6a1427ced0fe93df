/*
 * Builds a full-width, content-high popup offering comment, buy-VIP and cancel choices over a
 * translucent dark background. The comment and buy-VIP buttons share the caller's listener, which
 * tells them apart by view id. Cancel, and any touch lifted above the inner panel, dismiss the
 * popup.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvelin.cecommon.R;

public class ReplyInterceptPopupWindow extends PopupWindow {

    private View view;
    private TextView commentButton;
    private TextView buyVipButton;
    private TextView cancelButton;
    
    public ReplyInterceptPopupWindow(Context mContext , final View.OnClickListener itemsOnClick)
    {
        view = LayoutInflater.from(mContext).inflate( R.layout.f_popup_windows_reply_alert, null);
        commentButton = (TextView) view.findViewById(R.id.f_popup_window_comment);
        buyVipButton = (TextView) view.findViewById(R.id.f_popup_window_buy_vip);
        cancelButton = (TextView) view.findViewById(R.id.f_popup_window_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                dismiss();
            }});
        // Both buttons go to the one listener passed in, and neither dismisses the popup here.
        commentButton.setOnClickListener(itemsOnClick);
        buyVipButton.setOnClickListener(itemsOnClick);
        this.setOutsideTouchable(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Top edge of the inner panel within the content view; a touch lifted above it
                // dismisses, e.g. top 400 and lift at y 120.
                int height = view.findViewById(R.id.f_popup_window).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so the content view consumes each touch it
                // receives.
                return true;
            }
        });    

        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // ARGB color with alpha 0xb0, a translucent black.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);  
        this.setAnimationStyle(R.style.popup_window_anim_style);
    }
}
