/*
 * Reuses the base body-show adapter unchanged, only passing the context to it.
 */
package com.telvelin.ceversionf.adapter;

import android.content.Context;

import com.telvelin.cecommon.adapter.CEMyBodyShowAdapter;

public class FMyBodyShowAdapter extends CEMyBodyShowAdapter {

    public FMyBodyShowAdapter(Context context) {
        super(context);
    }

}
