/*
 * Stand-in for Google Play services (not served by any registry reachable here): a client that
 * only keeps which APIs it was built with and whether it is connected. Own code, written from
 * this app's callers.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> mApis;
    private boolean mConnected;

    GoogleApiClient(List<Api> apis) {
        mApis = apis;
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + mApis + (mConnected ? " connected" : " disconnected");
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
