/*
 * Turns an edit text into a read-only choice field. setPicker builds a NumberPicker over the keys
 * of a list of key/value pairs and wraps it in an OK/Cancel dialog, which a short tap detected in
 * onTouchEvent shows. OK writes the chosen key plus an optional suffix into the field, while
 * getValue returns the matching pair's value. Focus changes and setOldText move the wheel to the
 * entry whose key plus suffix equals the current text. setPicker must run before the field is
 * touched, focused or read, because the picker, dialog and lists are created there.
 */
package com.telvelin.cecommon.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.utils.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class NumberPickerEditText extends ServerParamEditText implements View.OnFocusChangeListener {
    
    static final String TAG = NumberPickerEditText.class.getSimpleName();
    
    /**
     * Largest movement in pixels, on each axis, between finger down and finger up that still
     * counts as a tap.
     */
    private static final float  c_PonitAbs = 2; 
    
    /**
     * Pairs shown by key; the wheel's index selects both into this list and into displayValues,
     * which keep the same order.
     */
    List<KeyValuePair<String, String>> valuesList;
    
    AlertDialog dialog;
    
    NumberPicker picker;
    
    String title;
    
    String displayValues[];
    
    /**
     * Suffix added to the key when text is written and when text is compared: key 5 with suffix kg
     * gives 5kg.
     */
    String displayMetrics = "";

    /**
     * Position of the last ACTION_DOWN, compared with currentPoint on ACTION_UP.
     */
    private PointF downPonit = new PointF();    
    private PointF currentPoint = new PointF();  
    
    public NumberPickerEditText(Context context)
    {
        super(context);
    }

    public NumberPickerEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NumberPickerEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Each string serves as both the shown key and the returned value, with no suffix.
     */
    public NumberPickerEditText setSameKeyValuePicker(String title, String oldText, List<String> values)
    {
        List<KeyValuePair<String, String>> l = new ArrayList<KeyValuePair<String, String>>(values.size());
        for(String s : values) l.add(new KeyValuePair<String, String>(s, s));
        return setPicker(title, oldText, l, "");
    }
    
    public NumberPickerEditText setPicker(String title, String oldText, List<KeyValuePair<String, String>> values)
    {
        return setPicker(title, oldText, values, "");
    }
    
    public NumberPickerEditText setPicker(String title, String oldText, List<KeyValuePair<String, String>> values, String displayMetrics)
    { 
        setOnFocusChangeListener(this);
        // With no key listener the keyboard cannot edit the text, so it only changes through the
        // dialog's OK button.
        setKeyListener(null);

        this.displayMetrics = displayMetrics; 
        this.valuesList = values; 
        this.title = title;
        displayValues = new String[values.size()];
        int i = 0;
        for(KeyValuePair<String, String> p : values)
        {
            displayValues[i++] = p.key;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        picker = (NumberPicker) inflater.inflate(R.layout.number_picker_dialog_layout, null);
        picker.setMinValue(0);
        // Indexes run from 0 to size-1; an empty list still gets a maximum of 0.
        picker.setMaxValue(values.size() > 0? values.size() -1 : 0);
        picker.setDisplayedValues(displayValues);
        picker.setWrapSelectorWheel(false);
        // Must come after the picker is created, because the overridden setOldText moves the
        // wheel.
        setOldText(oldText);
        
        
        dialog = new AlertDialog.Builder(getContext())
        .setTitle(title)
        .setView(picker)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialogOkClick();
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
               // Clearing focus lets the next tap fire onFocusChange again and resync the wheel.
               clearFocus();
            }
        })
        .create();
        
        return this;
    }

    
    private void dialogOkClick()
    {
        // Shown text is key plus suffix, the same form that onFocusChange and setOldText match
        // against.
        setText(valuesList.get(picker.getValue()).key + displayMetrics);
    }
    
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            String text = getText().toString();
            // Default position before matching: with 5 entries it is 5/2 - 1 = 1. The loop has no
            // break, so if several entries match the text, the last one wins.
            picker.setValue(displayValues.length/2 - 1);
            for(int i = 0; i < displayValues.length; i++)
            {
                if ((displayValues[i] + displayMetrics).equals(text)) picker.setValue(i);
            }
        }
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
           
        currentPoint.x = event.getX();   
        currentPoint.y = event.getY();   
        if (event.getAction() == MotionEvent.ACTION_DOWN) {   
            Log.d(TAG, "onTouchEvent ACTION_DOWN");
            downPonit.x = event.getX();   
            downPonit.y = event.getY();   
        }   
        if (event.getAction() == MotionEvent.ACTION_UP) {   
            Log.d(TAG, "onTouchEvent ACTION_UP");
            //直接触屏, 根据pointF(x，y)点的绝对值来判断
            if (Math.abs(downPonit.x - currentPoint.x) < c_PonitAbs 
                            && Math.abs(downPonit.y - currentPoint.y) < c_PonitAbs){   
                    dialog.show();    
                    Log.d(TAG, "onTouchEvent dialog show");


            	}     
            }   
            if (event.getAction() == MotionEvent.ACTION_MOVE) {   
                
            }   
            
            // Every event still reaches the base class, so normal focus and cursor handling go on.
            return super.onTouchEvent(event);  
    }

    @Override
    public NumberPickerEditText setOldText(String text)
    {
        super.setOldText(text);
        for(int i = 0; i < displayValues.length; i++)
        {
            if ((displayValues[i] + displayMetrics).equals(text)) picker.setValue(i);
        }
        
        return this;
    }
    
    @Override
    public String getValue()
    {
        // Gives the pair's value, not its shown key, at the wheel's current index, whether or not
        // OK was pressed.
        return valuesList.get(picker.getValue()).value;
    }
}
