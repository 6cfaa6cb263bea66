/*
 * Stand-in for Google Play services (not served by any registry reachable here): the API handle
 * that GoogleApiClient.Builder.addApi takes. Own code, written from this app's callers.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
