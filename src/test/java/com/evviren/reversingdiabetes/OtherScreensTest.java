/*
 * Tests the screens without a web view: the tabbed resource screen, the next-steps screen, and
 * their shared drawer. The helpers start the next-steps activity, reach its list rows, and press
 * buttons on tagged dialog fragments. The tests follow the resource list through offline, fetching
 * and loaded states with viewResources. They also check which intents rows, menus and the drawer
 * start, and that tabs and fragments survive pause and recreation.
 */
package com.evviren.reversingdiabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends RdTestBase {

    static RdNextStepsActivity nextSteps() {
        // setupActivity runs create, start and resume; idle lets the list fragment attach.
        RdNextStepsActivity activity = Robolectric.setupActivity(RdNextStepsActivity.class);
        idle();
        return activity;
    }

    static ListView rows(RdNextStepsActivity activity) {
        // The rows live in a ListFragment inside frame_layout.
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.frame_layout)).getListView();
    }

    /**
     * Finds the dialog fragment by tag and presses the given button.
     */
    static void click(android.app.Activity activity, String tag, int button) {
        ((AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(button).performClick();
        // idle runs the button's handler and any transaction it commits.
        idle();
    }

    @Test
    public void resourcesScreenListsTabsOpensRowsAndKeepsTheTab() throws Exception {
        loadList();
        ActivityController<RdResourceActivity> controller = Robolectric.buildActivity(RdResourceActivity.class).setup();
        RdResourceActivity activity = controller.get();
        // Opening the resource screen shows its own slower-loading toast.
        assertEquals(app.getString(R.string.may_take_more_time_1), ShadowToast.getTextOfLatestToast());
        ActionBar bar = activity.getActionBar();
        assertEquals("Courses Books DVDs", bar.getTabAt(0).getText() + " " + bar.getTabAt(1).getText() + " " + bar.getTabAt(2).getText());
        // Selecting tab 2 attaches the fragment tagged "DVDs".
        bar.setSelectedNavigationItem(2);
        idle();
        ListFragment dvds = (ListFragment) activity.getFragmentManager().findFragmentByTag("DVDs");
        assertEquals("A new way of eating", dvds.getListAdapter().getItem(1));
        dvds.getListView().performItemClick(null, 1, 1);
        Intent open = started(activity);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A DVD row opens MainActivity at that DVD's URL.
        assertEquals(CommonToPackage.sDVDsURLs[1], open.getStringExtra(CommonToPackage.URL_IN_INTENT_EXTRA));

        controller.pause().resume();
        // The selected tab survives pause and resume, and also recreation.
        assertEquals(2, bar.getSelectedNavigationIndex());
        activity = controller.recreate().get();
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        // One child in frame_layout means recreation did not stack a second list fragment.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.frame_layout)).getChildCount());
        // The toast is not shown again on recreation.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void viewResourcesOfflineOnlineAndLoaded() throws Exception {
        RdNextStepsActivity activity = nextSteps();
        setOnline(false);
        // Offline, viewResources returns false, shows the unavailable dialog, enables the receiver
        // and starts nothing.
        assertFalse(CommonToPackage.viewResources(activity, RdResourceActivity.class));
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("resourceListUnavailableErrorFragment1") != null);
        assertTrue(isEnabled(FetchResourcesReceiver.class));
        assertNull(started(activity));

        setOnline(true);
        // Online but not loaded, it starts a fetch and shows a retry dialog instead of the screen.
        assertFalse(CommonToPackage.viewResources(activity, RdResourceActivity.class));
        idle();
        waitFor(() -> CommonToPackage.sDVDsURLs != null);
        assertNull(started(activity));
        // Retrying after the list has loaded opens the resource screen.
        click(activity, "resourceListDownloadingRetryFragment1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(RdResourceActivity.class.getName(), startedClass(activity));

        CommonToPackage.sDVDsURLs = null;
        // Simulates a fetch still running with no list. Cancel only dismisses the dialog and
        // starts nothing, and the flag is reset so later tests are not affected.
        CommonToPackage.mFetchResourcesTask2Active = true;
        CommonToPackage.viewResources(activity, RdResourceActivity.class);
        idle();
        click(activity, "resourceListDownloadingRetryFragment1", DialogInterface.BUTTON_NEGATIVE);
        assertNull(activity.getFragmentManager().findFragmentByTag("resourceListDownloadingRetryFragment1"));
        assertNull(started(activity));
        CommonToPackage.mFetchResourcesTask2Active = false;
    }

    @Test
    public void nextStepsRowsOverPeasOpenSettingsComposeAndResources() throws Exception {
        RdNextStepsActivity activity = nextSteps();
        // The next-steps list is drawn over the peas background.
        assertEquals(R.drawable.peas396x726,
                shadowOf(activity.findViewById(R.id.frame_layout).getBackground()).getCreatedFromResId());
        ListView rows = rows(activity);
        // Four two-line rows, each with a title and a description.
        assertEquals(4, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Subscribe to mailing list", ((TextView) row.findViewById(android.R.id.text1)).getText());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("Receive relevant news"));

        // Rows 0 and 1 open settings, row 2 opens the email chooser, and row 3 opens resources
        // once the list is loaded.
        rows.performItemClick(null, 0, 0);
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        rows.performItemClick(null, 1, 1);
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        rows.performItemClick(null, 2, 2);
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Reversing: ", email.getStringExtra(Intent.EXTRA_SUBJECT));
        loadList();
        rows.performItemClick(null, 3, 3);
        assertEquals(RdResourceActivity.class.getName(), startedClass(activity));

        shadowOf(activity).clickMenuItem(R.id.settings_id);
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        setOnline(false);
        // Offline, the compose menu and the email row each show their own tagged connection
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.compose_id);
        rows.performItemClick(null, 2, 2);
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("connErrorFragment5") != null);
        assertTrue(activity.getFragmentManager().findFragmentByTag("connErrorFragment4") != null);

        // Home acts as Up to MainActivity, the declared parent, and does not open the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        settle(activity.mDrawerLayout);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));
    }

    @Test
    public void otherScreensDrawerOpensPagesWithTitlesAndScreens() throws Exception {
        RdNextStepsActivity activity = nextSteps();
        // A page row of this drawer starts MainActivity with URLS[2] and the row's title.
        activity.mDrawerList.performItemClick(null, 2, 2);
        Intent page = started(activity);
        assertEquals(URLS[2], page.getStringExtra(CommonToPackage.URL_IN_INTENT_EXTRA));
        // Starting MainActivity from that intent shows the URL with the row title.
        MainActivity main = main(page).get();
        assertEquals(URLS[2], shownUrl(main));
        assertEquals("Whole plant foods", title(main));

        loadList();
        // Rows 7 and 8 open the resource and next-steps screens, as in MainActivity's drawer.
        activity.mDrawerList.performItemClick(null, 7, 7);
        assertEquals(RdResourceActivity.class.getName(), startedClass(activity));
        activity.mDrawerList.performItemClick(null, 8, 8);
        assertEquals(RdNextStepsActivity.class.getName(), startedClass(activity));
    }
}
