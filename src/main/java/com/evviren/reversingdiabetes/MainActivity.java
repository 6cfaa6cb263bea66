/*
 * Main screen that decides what its WebView shows from the launching intent. A search query
 * becomes a Google search and is saved to recent suggestions; URL extras, or otherwise the data
 * URI, are loaded; a VIEW intent loads its data; anything else loads the current drawer item and
 * opens the drawer. On creation without a DVD URL list, it either starts FetchResourcesTask2 or,
 * offline, enables FetchResourcesReceiver. The options menu offers reload, an information email,
 * up navigation and settings, with reload and email requiring a network.
 */
package com.evviren.reversingdiabetes;

import android.app.SearchManager;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AndroidAppUri;

public class MainActivity extends BaseRdActivity {

    /**
     * Offline, no download is tried. Enabling the FetchResourcesReceiver component makes it
     * eligible for its declared broadcasts, and DONT_KILL_APP keeps the running process alive.
     */
    private void getResourceList() {
        if (!CommonToPackage.isConnectedToNetwork(this)) {
            ComponentName receiverFetchRes = new ComponentName(this, FetchResourcesReceiver.class);
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(receiverFetchRes, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            // The shared flag is set in the task's onPreExecute and cleared in its onPostExecute,
            // so at most one download is started from here at a time.
            if (!CommonToPackage.mFetchResourcesTask2Active) {
                FetchResourcesTask2 taskFetchRes = new FetchResourcesTask2();
                taskFetchRes.execute();
            }
        }
    }

    /**
     * Callers pass only intents whose getExtras() is non-null, so iExtras is not checked.
     */
    private void manageExtras(Intent intent) {
        Bundle iExtras = intent.getExtras();
        String extrasStr = iExtras.getString(CommonToPackage.URL_IN_INTENT_EXTRA);
        if (extrasStr != null) {
            WebView wv = (WebView) findViewById(R.id.wv);
            CommonToPackage.webViewLoadUrl(wv, extrasStr, this);
            // The title comes from the title extra and falls back to the app name when that extra
            // is absent.
            setTitle(iExtras.getString(CommonToPackage.TITLE_IN_INTENT_EXTRA, getString(R.string.app_name)));
        } else {
            // The referrer is classified by scheme. Web referrers give a host; android-app URIs
            // give a package name, and for the Google search app also the deep link's host.
            String appReferrerExtra = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (appReferrerExtra != null) {
                if (appReferrerExtra.startsWith("http://") || appReferrerExtra.startsWith("https://")) {
                    Uri appReferrerUri = Uri.parse(appReferrerExtra);
                    String host = appReferrerUri.getHost();
                } else if (appReferrerExtra.startsWith("android-app://")) {
                    AndroidAppUri appURI = AndroidAppUri.newAndroidAppUri(Uri.parse(appReferrerExtra));
                    String referrerPackage = appURI.getPackageName();
                    if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
                        Uri targetUri = appURI.getDeepLinkUri();
                        String sch = targetUri.getHost();
                    } else if ("com.google.appcrawler".equals(referrerPackage)) {
                    }
                }
            }
            // With no data URI the first drawer URL is shown, so extras that carry no URL still
            // land on the start page.
            String sUrl = intent.getDataString();
            if (sUrl == null) {
                CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), mDrawerListItemUrls[0], this);
            } else {
                CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), sUrl, this);
            }
            setTitle(getString(R.string.app_name));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a missing DVD URL list triggers the download; the course titles are not checked
        // here.
        if (CommonToPackage.sDVDsURLs == null) {
            getResourceList(); // download the resource list
        }
        Intent intent = getIntent();
        // Branches are tried in order: search, then any extras, then VIEW. A VIEW intent that
        // carries extras therefore goes through manageExtras.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryText = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MainActivity.this, RdSearchContentProvider.AUTHORITY, RdSearchContentProvider.MODE);
            suggestions.saveRecentQuery(queryText, null);
            // Example: the query "oats" loads "...search?q=whole plant foods oats"; only the query
            // part passes through Uri.encode.
            CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), "https://www.google.com/search?q=whole plant foods " + Uri.encode(queryText), this);
            setTitle("Results for " + queryText);
        } else if (intent.getExtras() != null) {
            manageExtras(intent);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataStr = intent.getDataString();
            CommonToPackage.webViewLoadUrl((WebView)findViewById(R.id.wv), dataStr, this);
            setTitle(getString(R.string.app_name));
        } else {
            // Fallback for a plain launch. The inherited mPosition picks the drawer entry whose
            // URL, checked state and title are shown, and the drawer is then opened.
            CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), mDrawerListItemUrls[mPosition], this);
            mDrawerList.setItemChecked(mPosition, true);
            setTitle(mDrawerListItems[mPosition]);
            mDrawerLayout.openDrawer(mDrawerList);
        }
        // With readAgain false, defaults from R.xml.preferences are applied only the first time.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // One-shot message: the flag is cleared after the toast, so it appears only once.
        if (CommonToPackage.mPlayingTakesMoreTimeMsg) {
            Toast.makeText(this, R.string.may_take_more_time_2, Toast.LENGTH_LONG).show();
            CommonToPackage.mPlayingTakesMoreTimeMsg = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was created with.
        setIntent(intent);
        // Same dispatch as onCreate but with no fallback branch, so an intent that matches none of
        // the cases leaves the current page as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryText = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MainActivity.this, RdSearchContentProvider.AUTHORITY, RdSearchContentProvider.MODE);
            suggestions.saveRecentQuery(queryText, null);
            CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), "https://www.google.com/search?q=whole plant foods " + Uri.encode(queryText), this);
            setTitle("Results for " + queryText);
        } else if (intent.getExtras() != null) {
            manageExtras(intent);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataStr = intent.getDataString();
            CommonToPackage.webViewLoadUrl((WebView)findViewById(R.id.wv), dataStr, this);
            setTitle(getString(R.string.app_name));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unchecks the resources and next-step drawer entries each time the activity resumes.
        mDrawerList.setItemChecked(CommonToPackage.RESOURCES_LIST_POS, false);
        mDrawerList.setItemChecked(CommonToPackage.TAKE_THE_NEXT_STEP_POS, false);
        WebView wv = (WebView) findViewById(R.id.wv);
        // If the WebView is showing the network error page and a network is now available, the URL
        // held in sbReload is loaded again.
        if (CommonToPackage.URL_NETWORKERROR.equals(wv.getUrl())) {
            if (CommonToPackage.isConnectedToNetwork(this)) {
                CommonToPackage.webViewLoadUrl(wv, CommonToPackage.sbReload.toString(), this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) (menu.findItem(R.id.search_id)).getActionView();
        // getActionView can return null; in that case search is left unconfigured.
        if (null != searchView) {
            // Searchable info is looked up for MainActivity itself, so submitted queries arrive
            // here as ACTION_SEARCH intents.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getPackageName(),
                    MainActivity.class.getName())));
            searchView.setSubmitButtonEnabled(true);
            searchView.setQueryRefinementEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.refresh_id).setVisible(!drawerOpen);
        menu.findItem(R.id.compose_id).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.refresh_id:
                // Reload uses sbReload rather than the WebView's own current URL.
                if (CommonToPackage.isConnectedToNetwork(this)) {
                    CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv), CommonToPackage.sbReload.toString(), this);
                } else {
                    ConnErrorFragment fragment = new ConnErrorFragment();
                    fragment.show(getFragmentManager(), "connErrorFragment2");
                }
                return true;

            case R.id.compose_id:
                // Opens a chooser for an information-request email to the configured recipients
                // with a "Reversing: " subject; if no email app exists, a toast is shown instead.
                if (CommonToPackage.isConnectedToNetwork(this)) {
                    Intent iComposeEmail = new Intent(Intent.ACTION_SENDTO);
                    iComposeEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    iComposeEmail.setData(Uri.parse("mailto:"));
                    iComposeEmail.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.reqInfoTO)); // recipients
                    iComposeEmail.putExtra(Intent.EXTRA_CC, getResources().getStringArray(R.array.reqInfoCC));
                    iComposeEmail.putExtra(Intent.EXTRA_SUBJECT, "Reversing: ");
                    iComposeEmail.putExtra(Intent.EXTRA_HTML_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(iComposeEmail, "Request information"));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(this, "There is no email client installed on this device.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ConnErrorFragment fragment = new ConnErrorFragment();
                    fragment.show(getFragmentManager(), "connErrorFragment3");
                }
                return true;

            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When up leads outside the current task, the parent stack is rebuilt in a new
                // task; otherwise the activity navigates up within the task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.settings_id:
                Intent openSettings = new Intent(this, SettingsActivity.class);
                startActivity(openSettings);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

}
