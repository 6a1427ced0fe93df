/*
 * Android service that refuses binding: onBind returns null, so it can only be started.
 */
package com.telvelin.ceversionf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class TopTipService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
