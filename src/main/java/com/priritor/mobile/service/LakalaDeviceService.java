/*
 * An Android service with no binding interface: onBind returns null, so binding to it yields
 * nothing.
 */
package com.priritor.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LakalaDeviceService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
