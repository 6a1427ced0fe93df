/*
 * Keeps the value a server parameter had when it was loaded, so a form can tell whether the user
 * edited it. setOldText stores that baseline and shows it. isChanged logs the name, the baseline
 * and the current text, then compares the baseline with the current text by exact string equality.
 * getValue returns the current text.
 */
package com.telvelin.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class ServerParamEditText extends EditText {
    final static String TAG = ServerParamEditText.class.getSimpleName();
    /**
     * Starts empty, so before setOldText is called, isChanged reports true for any non-empty text.
     */
    private String oldText = "";
    public String serverParamName;


    public ServerParamEditText(Context context) {
        super(context);
    }


    public ServerParamEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ServerParamEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public ServerParamEditText setOldText(String text){
        oldText = text;
        setText(text);
        return this;
    }

    public boolean isChanged(){
        Log.d(TAG, String.format("Param %s, oldValue:%s, nowValueIs:%s", serverParamName, oldText, this.getText().toString()));
        return !oldText.equals(this.getText().toString());
    }


    public String getServerParamName() {
        return serverParamName;
    }

    public ServerParamEditText setServerParamName(String serverParamName) {
        this.serverParamName = serverParamName;
        return this;
    }

    public String getValue(){
        return this.getText().toString();
    }


}
