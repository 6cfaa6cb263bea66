/*
 * Stand-in for Google Play services App Indexing (not served by any registry reachable here):
 * instead of reporting to the Play services app, each call writes one log line naming the deep
 * link. Own code, written from this app's callers.
 */
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class AppIndexApi {
    static final String TAG = "AppIndexApi";

    AppIndexApi() {
    }

    /**
     * Returns nothing here; the real method returns a PendingResult<Status>.
     */
    public void view(GoogleApiClient client, Activity activity, Uri appUri, String title,
            Uri webUri, List<?> outLinks) {
        Log.i(TAG, "view " + appUri + " \"" + title + "\" " + webUri + " via " + client);
    }

    public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
        Log.i(TAG, "viewEnd " + appUri + " via " + client);
    }
}
