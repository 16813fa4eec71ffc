/*
 * Supplies WorkManager with a default-built configuration whenever it asks the Application for
 * one, so WorkManager setup does not depend on the manifest provider having run first.
 */
package com.app.materialwallpaper;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration on demand, for hosts that do not start the manifest's
 * InitializationProvider before the first WorkManager.getInstance (Robolectric creates providers
 * only when they are first asked for).
 */
public class MyApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
