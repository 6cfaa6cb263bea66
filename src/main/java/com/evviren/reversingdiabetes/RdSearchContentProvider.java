/*
 * Records recent search queries for suggestions; the constructor registers a fixed authority and
 * query-only mode with the base provider.
 */
package com.evviren.reversingdiabetes;

import android.content.SearchRecentSuggestionsProvider;

public class RdSearchContentProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.evviren.reversingdiabetes.RdSearchContentProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RdSearchContentProvider() {
        super();
        setupSuggestions(AUTHORITY, MODE);
    }
}
