/*
 * Lets a download report its progress, the finished file's Uri, or a failure message to its
 * caller.
 */
package com.app.materialwallpaper.callback;

import android.net.Uri;

public interface DownloadCallback {

    void onProgressUpdate(int progress);

    void onDownloadComplete(Uri fileUri);

    void onDownloadFailed(String error);
}
