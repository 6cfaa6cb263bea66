/*
 * Starts a local server for the stubs/site directory and launches MainActivity through the
 * launcher intent. It then waits until the resource list has been fetched and prints the main
 * screen's state. The output covers the action bar title, the URL loaded in the web view, each
 * drawer row with its checked mark, the latest toast, and the course, book and DVD titles. It
 * asserts nothing, and it destroys the activity at the end.
 */
package com.evviren.reversingdiabetes;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would (README's start command; not part of the test run): the site
 * stand-in serves stubs/site, the launcher intent starts MainActivity, and the main screen is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        site.SiteServer.start(Paths.get("stubs/site"));
        ActivityController<MainActivity> controller = RdTestBase.main(RdTestBase.launcher());
        MainActivity activity = controller.get();
        // The DVD URLs are the last section that generateResourceList fills, so waiting for them
        // means the whole list has been parsed.
        RdTestBase.waitFor(() -> CommonToPackage.sDVDsURLs != null);
        System.out.println("Title:   " + activity.getActionBar().getTitle());
        System.out.println("Page:    " + shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // A checked row is printed as [x], which marks the drawer row that matches the shown
            // page.
            System.out.println((drawer.isItemChecked(i) ? "  [x] " : "  [ ] ") + drawer.getItemAtPosition(i));
        }
        System.out.println("Toast:   " + ShadowToast.getTextOfLatestToast());
        System.out.println("Courses: " + Arrays.toString(CommonToPackage.sCoursesTitles));
        System.out.println("Books:   " + Arrays.toString(CommonToPackage.sBooksTitles));
        System.out.println("DVDs:    " + Arrays.toString(CommonToPackage.sDVDsTitles));
        // Runs the remaining lifecycle steps so the activity does not outlive the run.
        controller.pause().stop().destroy();
    }
}
