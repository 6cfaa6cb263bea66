/*
 * Stand-in for Google Play services App Indexing (not served by any registry reachable here):
 * parses android-app://package/scheme/host/path?query#fragment. Own code, written from this
 * app's callers.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri {
    private final Uri mUri;

    private AndroidAppUri(Uri uri) {
        mUri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        if (!"android-app".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new IllegalArgumentException("Not an android-app URI: " + uri);
        }
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return mUri.getHost();
    }

    /** The deep link, or null when the URI names only the package. */
    public Uri getDeepLinkUri() {
        List<String> segments = mUri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) {
            builder.authority(segments.get(1));
        }
        for (String segment : segments.subList(Math.min(2, segments.size()), segments.size())) {
            builder.appendPath(segment);
        }
        return builder.encodedQuery(mUri.getEncodedQuery())
                .encodedFragment(mUri.getEncodedFragment()).build();
    }
}
