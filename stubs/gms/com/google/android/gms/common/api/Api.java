/*
 * Stand-in for Google Play services (not served by any registry reachable here): the handle of an
 * API that GoogleApiClient.Builder.addApi takes. Own code, written from this app's callers.
 */
package com.google.android.gms.common.api;

public final class Api {
}
