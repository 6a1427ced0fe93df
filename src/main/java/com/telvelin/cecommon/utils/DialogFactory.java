/*
 * Inflates the batch say-hi layout and returns that view.
 */
package com.telvelin.cecommon.utils;

import android.content.Context;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.telvelin.cecommon.R;

public class DialogFactory {
    public static View newBatchSayHiDailog(Context ctx) {
        View sayhiDialog = View.inflate(ctx, R.layout.b_inflater_batch_say_hi_dialog, null);
        // The DialogPlus built around the view is neither kept nor shown here.
        DialogPlus.newDialog(ctx).setContentHolder(new ViewHolder(sayhiDialog)).create();
        return sayhiDialog;
    }
}
