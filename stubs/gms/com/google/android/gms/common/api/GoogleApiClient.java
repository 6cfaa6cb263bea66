/*
 * Stand-in for Google Play services (not served by any registry reachable here): a client that
 * only keeps whether it is connected. Own code, written from this app's callers.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean mConnected;

    /**
     * Connects at once here; the real client connects asynchronously.
     */
    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    @Override
    public String toString() {
        return mConnected ? "connected client" : "disconnected client";
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
