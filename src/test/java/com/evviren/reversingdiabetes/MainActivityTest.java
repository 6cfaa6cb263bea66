/*
 * Tests MainActivity through Robolectric. The covered paths are launch online and offline, drawer
 * rows and the row-to-URL sync, web view client callbacks, back handling, search and saved
 * suggestions, incoming links and extras, app-indexing logs, and the compose menu. Each test
 * builds activities with RdTestBase helpers and asserts on the shown URL, the action bar title,
 * the checked drawer row, toasts and tagged dialog fragments. Helpers such as idle, settle and
 * waitFor run pending main-thread work, drawer animations or background tasks before the asserts.
 */
package com.evviren.reversingdiabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs the SearchService shadow so SearchManager returns real searchable settings.
 */
@Config(shadows = MainActivityTest.SearchService.class)
public class MainActivityTest extends RdTestBase {

    /** The system's part of search: the searchable configuration from the manifest's meta-data. */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Reads the searchable configuration from the named activity's manifest meta-data,
            // which SearchView needs before it can submit a query.
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
        }
    }

    @Test
    public void startOnlineShowsFirstPageOpenDrawerToastAndFetchesList() throws Exception {
        // A first online launch shows URLS[0] with the drawer open, row 0 checked, the title
        // "Home" and a toast.
        MainActivity activity = main(launcher()).get();
        assertEquals(URLS[0], shownUrl(activity));
        assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));
        assertEquals(0, activity.mDrawerList.getCheckedItemPosition());
        assertEquals("Home", title(activity));
        assertEquals(app.getString(R.string.may_take_more_time_2), ShadowToast.getTextOfLatestToast());
        // The resource list is fetched in the background after launch, so the test waits until the
        // DVD URLs are set.
        waitFor(() -> CommonToPackage.sDVDsURLs != null);
        assertEquals("Reversing diabetes in 21 days", CommonToPackage.sCoursesTitles[0]);
        // A second launch must not show the toast again, so the toast count stays 1.
        main(launcher());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineStartShowsErrorPageThenReloadsOnResumeAndRefresh() {
        setOnline(false);
        ActivityController<MainActivity> controller = main(launcher());
        MainActivity activity = controller.get();
        // Offline, the network error page is shown while sbReload keeps URLS[0] for a later
        // reload.
        assertEquals(CommonToPackage.URL_NETWORKERROR, shownUrl(activity));
        assertEquals(URLS[0], CommonToPackage.sbReload.toString());
        assertTrue(isEnabled(FetchResourcesReceiver.class));
        // Offline, no fetch task is started; the receiver waits for a connection instead.
        assertFalse(CommonToPackage.mFetchResourcesTask2Active);

        shadowOf(activity).clickMenuItem(R.id.refresh_id);
        // idle commits the fragment transaction that shows the dialog.
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("connErrorFragment2"));

        setOnline(true);
        // Resuming while online reloads the URL held in sbReload.
        controller.pause().resume();
        assertEquals(URLS[0], shownUrl(activity));

        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // Following a link to URLS[3] inside the page clears the checked row. A refresh then
        // reloads URLS[3], which shows the link updated sbReload.
        client.shouldOverrideUrlLoading(webView(activity), URLS[3]);
        assertEquals(-1, activity.mDrawerList.getCheckedItemPosition());
        shadowOf(activity).clickMenuItem(R.id.refresh_id);
        assertEquals(URLS[3], shownUrl(activity));
    }

    @Test
    public void drawerRowsLoadPagesSyncOnOpenOpenScreensAndSurviveRecreation() throws Exception {
        ActivityController<MainActivity> controller = main(launcher());
        MainActivity activity = controller.get();
        activity.mDrawerList.performItemClick(null, 3, 3);
        // settle waits for the drawer animation to finish.
        settle(activity.mDrawerLayout);
        assertEquals(URLS[3], shownUrl(activity));
        assertEquals(3, activity.mDrawerList.getCheckedItemPosition());
        // The title comes from the clicked row, here row 3, "Recipes".
        assertEquals("Recipes", title(activity));
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));

        // Loading URLS[2] directly and then opening the drawer re-checks row 2, while the open
        // drawer shows the app name.
        CommonToPackage.webViewLoadUrl(webView(activity), URLS[2], activity);
        activity.mDrawerLayout.openDrawer(activity.mDrawerList);
        settle(activity.mDrawerLayout);
        assertEquals(2, activity.mDrawerList.getCheckedItemPosition());
        assertEquals(app.getString(R.string.app_name), title(activity));
        // A URL that matches no row leaves no row checked when the drawer opens.
        CommonToPackage.webViewLoadUrl(webView(activity), "http://rdapp.example/rd/other", activity);
        activity.mDrawerLayout.closeDrawer(activity.mDrawerList);
        settle(activity.mDrawerLayout);
        activity.mDrawerLayout.openDrawer(activity.mDrawerList);
        settle(activity.mDrawerLayout);
        assertEquals(-1, activity.mDrawerList.getCheckedItemPosition());
        activity.mDrawerLayout.closeDrawer(activity.mDrawerList);
        settle(activity.mDrawerLayout);
        // Closing the drawer restores the title kept from the last row click, not a title for the
        // current URL.
        assertEquals("Recipes", title(activity));

        // Recreation keeps the shown URL.
        activity = controller.recreate().get();
        assertEquals(URLS[3], shownUrl(activity));
        // With the list loaded, the resources row starts the screen instead of showing a dialog.
        loadList();
        activity.mDrawerList.performItemClick(null, 7, 7);
        assertEquals(RdResourceActivity.class.getName(), startedClass(activity));
        activity.mDrawerList.performItemClick(null, 8, 8);
        assertEquals(RdNextStepsActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void webViewProgressErrorsTitleAndBack() {
        MainActivity activity = main(launcher()).get();
        WebView wv = webView(activity);
        View pb = activity.findViewById(R.id.pb);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, URLS[1], null);
        // While a page loads, the progress bar is shown and the web view is hidden; finishing the
        // load swaps them back.
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals(View.GONE, wv.getVisibility());
        client.onPageFinished(wv, URLS[1]);
        assertEquals(View.GONE, pb.getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());

        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", URLS[1]);
        // A host lookup error replaces the page with the network error page.
        assertEquals(CommonToPackage.URL_NETWORKERROR, shownUrl(activity));
        // A VIEW intent with no data leads to the unexpected error page.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(CommonToPackage.URL_UNEXPECTEDERROR, shownUrl(activity));

        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Page title");
        assertEquals("Page title", title(activity));
        // An empty page title falls back to the app name.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "");
        assertEquals(app.getString(R.string.app_name), title(activity));
    }

    @Test
    public void backClosesDrawerThenGoesBackInHistoryThenLeaves() {
        MainActivity activity = main(launcher()).get();
        WebView wv = webView(activity);
        // At launch the drawer is open, so the first back only closes it and does not go back in
        // the web view.
        activity.onBackPressed();
        settle(activity.mDrawerLayout);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));
        assertEquals(0, shadowOf(wv).getGoBackInvocations());

        shadowOf(wv).pushEntryToHistory(URLS[1]);
        shadowOf(wv).pushEntryToHistory("http://rdapp.example/rd/link");
        // With two history entries, back calls goBack once.
        activity.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        shadowOf(wv).getWebViewClient().onPageStarted(wv, URLS[1], null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, URLS[1]);
        // Finishing the load of URLS[1] updates sbReload, checks row 1 and takes the web view's
        // title.
        assertEquals(URLS[1], CommonToPackage.sbReload.toString());
        assertEquals(1, activity.mDrawerList.getCheckedItemPosition());
        assertEquals(wv.getTitle(), title(activity));
        assertFalse(activity.isFinishing());

        // With no more history, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchSubmitsToMainActivitySavesSuggestionAndShowsResults() throws Exception {
        ActivityController<MainActivity> controller = main(launcher());
        MainActivity activity = controller.get();
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu keeps the inflated menu so the SearchView can be reached from it.
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search_id).getActionView()).setQuery("okra", true);
        Intent search = started(activity);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());

        controller.newIntent(search);
        // The query is searched with a fixed prefix, and the title shows the query.
        assertEquals("https://www.google.com/search?q=whole plant foods okra", shownUrl(activity));
        assertEquals("Results for okra", title(activity));
        // A cold start with a search intent gives the same title.
        MainActivity searched = main(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "beans")).get();
        assertEquals("Results for beans", title(searched));

        Uri suggest = Uri.parse("content://" + RdSearchContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> saved = new ArrayList<>();
        // Saving suggestions is not immediate, so the provider is queried until both queries
        // appear.
        waitFor(() -> {
            saved.clear();
            // The try-with-resources closes each cursor before the next poll.
            try (Cursor c = app.getContentResolver().query(suggest, null, " ?", new String[] {""}, null)) {
                while (c.moveToNext()) {
                    saved.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                }
            }
            return saved.size() == 2;
        });
        assertTrue(saved.contains("okra") && saved.contains("beans"));
    }

    @Test
    public void linksIntoTheAppOpenTheirUrlAndTitle() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(URLS[2])).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's intent filter sends browsable links for the site to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity viewed = main(link).get();
        assertEquals(URLS[2], shownUrl(viewed));
        // A link brings no title, so the app name is shown.
        assertEquals(app.getString(R.string.app_name), title(viewed));

        MainActivity extras = main(new Intent(app, MainActivity.class)
                .putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, URLS[3])
                .putExtra(CommonToPackage.TITLE_IN_INTENT_EXTRA, "Recipes")).get();
        assertEquals(URLS[3], shownUrl(extras));
        assertEquals("Recipes", title(extras));
        // A new intent with a URL but no title resets the title to the app name.
        extras.onNewIntent(new Intent().putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, URLS[1]));
        assertEquals(URLS[1], shownUrl(extras));
        assertEquals(app.getString(R.string.app_name), title(extras));
    }

    @Test
    public void extrasWithoutUrlOpenTheDataUrlOrTheFirstPage() {
        // A referrer extra does not replace the intent's data URL.
        MainActivity activity = main(new Intent(Intent.ACTION_VIEW, Uri.parse(URLS[2]))
                .putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.google.android.googlequicksearchbox/https/www.google.com")).get();
        assertEquals(URLS[2], shownUrl(activity));
        // Extras without a URL and an intent without data fall back to the first page.
        activity.onNewIntent(new Intent().putExtra("other", 1));
        assertEquals(URLS[0], shownUrl(activity));
        assertEquals(app.getString(R.string.app_name), title(activity));
    }

    @Test
    public void indexedPagesStartAndEndAppIndexingViews() {
        ActivityController<MainActivity> controller = main(launcher());
        MainActivity activity = controller.get();
        // Completes the launch page's load first, then clears the log so only the row selections
        // below are counted.
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
        ShadowLog.clear();
        // Rows 1 and 2 each log a view that is ended by the next load or by stop; row 9 logs
        // nothing.
        for (int row : new int[] {9, 1, 2}) {
            activity.selectItem(row);
            idle();
        }
        controller.pause().stop();
        String link = "android-app://com.evviren.reversingdiabetes/http/rdapp.example/rd/";
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppIndexApi")) {
            // Keeps the first two words of each log line, the event and the app link.
            logged.add(item.msg.split(" ")[0] + " " + item.msg.split(" ")[1]);
        }
        assertEquals(List.of("view " + link + "Understanding", "viewEnd " + link + "Understanding",
                "view " + link + "WholePlantFoods", "viewEnd " + link + "WholePlantFoods"), logged);
        // The first view also carries the indexed page title.
        assertTrue(ShadowLog.getLogsForTag("AppIndexApi").get(0).msg.contains("Reversing Diabetes: Understanding diabetes"));
    }

    @Test
    public void composeOpensEmailChooserOrConnErrorOrNoEmailToast() {
        MainActivity activity = main(launcher()).get();
        // Compose starts a chooser that wraps a SENDTO mailto intent with recipient, cc and
        // subject extras.
        shadowOf(activity).clickMenuItem(R.id.compose_id);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("info@rdapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("support@rdapp.example", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Reversing: ", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, an intent that no installed activity can handle fails, and a
        // toast says there is no email client.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.compose_id);
        assertEquals("There is no email client installed on this device.", ShadowToast.getTextOfLatestToast());

        setOnline(false);
        // Offline, compose shows connErrorFragment3 instead.
        shadowOf(activity).clickMenuItem(R.id.compose_id);
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("connErrorFragment3"));
    }
}
