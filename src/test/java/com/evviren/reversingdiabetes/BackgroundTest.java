/*
 * Tests the background parts of the app. Power and connectivity broadcasts enable receivers, the
 * receivers start IntentServices, and the services post the event notification or load the
 * resource list. The tests also cover the rules that decide whether an event check notifies, and
 * the parser for the resource list text. Helpers take the queued service start, run a service to
 * completion, and read the notification manager and the last-event preferences file.
 */
package com.evviren.reversingdiabetes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackgroundTest extends RdTestBase {
    /**
     * The title that the served event page carries. It is compared with the title saved from the
     * previous check.
     */
    static final String EVENT = "Diabetes reversal workshop";

    /** The service intent that the app's receivers asked for, as Android would hand it over. */
    Intent startedService(Class<?> service) {
        // Each getNextStartedService call removes one intent from the queue, so non-matching
        // intents are consumed. A second lookup of the same service fails unless it was started
        // again.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // Reached when the queue is empty, meaning no receiver asked for this service.
        throw new AssertionError(service + " not started");
    }

    /** Runs an IntentService as Android would, then lets its posts to the main thread run. */
    static void run(Class<? extends IntentService> service, Intent intent) throws InterruptedException {
        // Creates the service and delivers the intent with start id 1. IntentService handles the
        // intent on its own worker thread.
        IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // stopSelf marks the end of the worker's onHandleIntent, and idle then runs anything that
        // was posted to the main thread.
        waitFor(() -> shadowOf(started).isStoppedBySelf());
        idle();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    SharedPreferences lastEvent() {
        return app.getSharedPreferences(CommonToPackage.FILE_LASTEVENTTITLE_DATE, Context.MODE_PRIVATE);
    }

    static int today() {
        // Day of the year. The tests store offsets from it as the last check date.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void powerThenConnectivityRunsEventCheckThatNotifies() throws Exception {
        // A power connection is what enables EventCheckReceiver, and only then does a connectivity
        // change start the check.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(isEnabled(EventCheckReceiver.class));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        run(EventCheckService.class, startedService(EventCheckService.class));

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(EVENT, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two-day workshop on reversing diabetes\nSaturday 9 January, community hall",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent may carry a whole back stack; the last intent is the screen that opens on
        // top.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertEquals(CommonToPackage.URL_LATESTEVENT, tap[tap.length - 1].getStringExtra(CommonToPackage.URL_IN_INTENT_EXTRA));
        // A successful check saves today's date and the event title.
        assertEquals(today(), lastEvent().getInt(CommonToPackage.KEY_LASTCHECKDATE, -1));
        assertEquals(EVENT, lastEvent().getString(CommonToPackage.KEY_LASTEVENTTITLE, null));
        // It also disables the receiver, so later connectivity changes do not check again.
        assertFalse(isEnabled(EventCheckReceiver.class));
    }

    /** Number of notifications that one event check posts after the given last check. */
    int check(int prevDay, boolean restrict, String prevTitle) throws InterruptedException {
        // Clears earlier notifications, so the returned size counts this run only.
        notifications().cancelAll();
        lastEvent().edit().putInt(CommonToPackage.KEY_LASTCHECKDATE, prevDay)
                .putString(CommonToPackage.KEY_LASTEVENTTITLE, prevTitle).commit();
        // Stores the listPref4Key setting that the service reads as the restrict flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.listPref4Key), restrict).commit();
        run(EventCheckService.class, new Intent(app, EventCheckService.class));
        return shadowOf(notifications()).size();
    }

    @Test
    public void eventCheckDayRuleAndTitles() throws Exception {
        // Expected counts against a saved title of "Invalid": unrestricted, a check stored
        // yesterday gives 0 and one stored tomorrow gives 1. Restricted, 6 days back gives 0 and 7
        // days back gives 1. A saved title equal to EVENT gives 0 even when 7 days back.
        assertEquals(0, check(today() - 1, false, "Invalid"));
        assertEquals(1, check(today() + 1, false, "Invalid"));
        assertEquals(0, check(today() - 6, true, "Invalid"));
        assertEquals(1, check(today() - 7, true, "Invalid"));
        assertEquals(0, check(today() - 7, false, EVENT));

        Path noEvent = Files.createTempDirectory("site");
        Files.createDirectories(noEvent.resolve("rd"));
        // A page titled "No Event!" must never notify, even when the date rule and a changed title
        // would allow it.
        Files.write(noEvent.resolve("rd/LatestEventInfo.htm"), "<title>No Event!</title><h1>None</h1>".getBytes());
        site.SiteServer.start(noEvent);
        assertEquals(0, check(today() - 7, false, EVENT));
    }

    @Test
    public void afterOfflineConnectivityFetchServiceLoadsListAndDisablesReceiver() throws Exception {
        // Going offline at launch makes MainActivity enable FetchResourcesReceiver, so the list is
        // fetched later.
        setOnline(false);
        main(launcher());
        assertTrue(isEnabled(FetchResourcesReceiver.class));
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent start = startedService(FetchResourcesService.class);
        // The service parses the served list: book titles in order, and the second DVD URL.
        run(FetchResourcesService.class, start);
        assertArrayEquals(new String[] {"The plant-based kitchen", "Food as medicine"}, CommonToPackage.sBooksTitles);
        assertEquals("http://rdapp.example/rd/dvds/eating", CommonToPackage.sDVDsURLs[1]);
        // The receiver is disabled once the list is loaded, so no further fetches are started.
        assertFalse(isEnabled(FetchResourcesReceiver.class));
    }

    @Test
    public void fetchTaskLeavesTheListEmptyWhenTheDownloadFails() throws Exception {
        // Checks that the download helper returns the served list text unchanged.
        assertEquals(listText(), CommonToPackage.downloadWebPage("http://resources.example/rd/ResourceList.txt"));
        // An empty directory makes the download fail, so the task must leave every array null and
        // clear its active flag.
        site.SiteServer.start(Files.createTempDirectory("empty"));
        new FetchResourcesTask2().execute();
        waitFor(() -> !CommonToPackage.mFetchResourcesTask2Active);
        assertNull(CommonToPackage.sCoursesTitles);
        assertNull(CommonToPackage.sDVDsURLs);
    }

    @Test
    public void generateResourceListReadsSectionsAndRefusesBadCounts() {
        // Format: a count line followed by that many title and URL line pairs, for courses, then
        // books, then DVDs. Here 1 course, 0 books and 2 DVDs are read.
        CommonToPackage.generateResourceList("1\nCourse\nc-url\n0\n2\nDVD 1\nd1-url\nDVD 2\nd2-url\n");
        assertArrayEquals(new String[] {"Course"}, CommonToPackage.sCoursesTitles);
        assertArrayEquals(new String[] {"c-url"}, CommonToPackage.sCoursesURLs);
        assertEquals(0, CommonToPackage.sBooksTitles.length);
        assertArrayEquals(new String[] {"DVD 1", "DVD 2"}, CommonToPackage.sDVDsTitles);
        assertArrayEquals(new String[] {"d1-url", "d2-url"}, CommonToPackage.sDVDsURLs);

        // Resets the arrays so the next cases show what parsing assigns.
        CommonToPackage.sCoursesTitles = CommonToPackage.sDVDsURLs = CommonToPackage.sBooksTitles = null;
        // A negative count stops parsing before anything is assigned.
        CommonToPackage.generateResourceList("-1\nCourse\nc-url\n");
        assertNull(CommonToPackage.sCoursesTitles);
        // A count of 99 with too few lines left keeps the courses already read, but books and DVDs
        // stay null.
        CommonToPackage.generateResourceList("1\nCourse\nc-url\n99\n");
        assertArrayEquals(new String[] {"Course"}, CommonToPackage.sCoursesTitles);
        assertNull(CommonToPackage.sBooksTitles);
        assertNull(CommonToPackage.sDVDsURLs);
    }
}
