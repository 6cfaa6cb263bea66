/*
 * Stand-in for Google Play services App Indexing (not served by any registry reachable here).
 * Own code, written from this app's callers.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api APP_INDEX_API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
