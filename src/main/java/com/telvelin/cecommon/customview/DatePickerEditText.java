package com.telvelin.cecommon.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Read-only field that picks a date in a DatePickerDialog on tap. The text, and so getValue(), is
 * the date as "yyyy-MM-dd" (TimeUtil.getDashedDate), the form the server takes.
 */
public class DatePickerEditText extends ServerParamEditText implements View.OnClickListener {
    static final String TAG = DatePickerEditText.class.getSimpleName();

    String title;

    public DatePickerEditText(Context context) {
        super(context);
    }

    public DatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null oldDate shows empty text.
     */
    public DatePickerEditText setPicker(String title, Date oldDate) {
        this.title = title;
        // No keyboard, and the first tap is a click rather than a focus change.
        setKeyListener(null);
        setFocusableInTouchMode(false);
        setOnClickListener(this);
        setOldText(oldDate == null ? "" : TimeUtil.getDashedDate(oldDate));
        return this;
    }

    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        if (getText().length() > 0) {
            try {
                c.setTime(TimeUtil.fromDashedDate(getText().toString()));
            } catch (ParseException e) {
                Log.w(TAG, StringUtil.getStackTraceString(e));
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                setText(TimeUtil.getDashedDate(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }
}
