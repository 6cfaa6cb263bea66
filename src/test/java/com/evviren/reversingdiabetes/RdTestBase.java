package com.evviren.reversingdiabetes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared set-up: the site stand-in, the app's static state, network state and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class RdTestBase {
    /**
     * URLS[0] is the reload target that every test starts with.
     */
    static final String[] URLS = {"http://rdapp.example/rd/ReversingDiabetes",
            "http://rdapp.example/rd/Understanding", "http://rdapp.example/rd/WholePlantFoods",
            "http://rdapp.example/rd/Recipes"};
    static String siteProxyPort;

    Application app;

    @Before
    public void resetApp() throws Exception {
        if (siteProxyPort == null) {
            site.SiteServer.start(Paths.get("stubs/site"));
            siteProxyPort = System.getProperty("http.proxyPort");
        }
        System.setProperty("http.proxyPort", siteProxyPort);
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive each test in the same JVM, so every one a test can change is reset
        // here.
        CommonToPackage.sCoursesTitles = CommonToPackage.sCoursesURLs = null;
        CommonToPackage.sBooksTitles = CommonToPackage.sBooksURLs = null;
        CommonToPackage.sDVDsTitles = CommonToPackage.sDVDsURLs = null;
        // Empties and refills the existing builder instead of replacing it, leaving its text as
        // URLS[0].
        CommonToPackage.sbReload.setLength(0);
        CommonToPackage.sbReload.append(URLS[0]);
        CommonToPackage.mResourceNavigationIndex = 1;
        CommonToPackage.mShowTakesMoreTimeMsg = true;
        CommonToPackage.mPlayingTakesMoreTimeMsg = true;
        CommonToPackage.mDisplayAllowAFewDays = false;
        CommonToPackage.mFetchResourcesTask2Active = false;
    }

    /** A resource-list download that a test started ends within it, not in the next test. */
    @After
    public void finishDownloads() throws InterruptedException {
        // Fails with AssertionError if the flag is still true after about 15 s.
        waitFor(() -> !CommonToPackage.mFetchResourcesTask2Active);
    }

    void setOnline(boolean online) {
        // Online makes a connected Wi-Fi network the active one; offline leaves no active network
        // (null).
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The resource list that the site stand-in serves. */
    static String listText() throws Exception {
        // Decoded with the platform's default charset.
        return new String(Files.readAllBytes(Paths.get("stubs/site/rd/ResourceList.txt")));
    }

    static void loadList() throws Exception {
        CommonToPackage.generateResourceList(listText());
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of a 20 ms sleep give about 15 s; done is checked once more after the loop,
        // so work that finishes in the last round still passes.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets the drawer's open or close animation finish. */
    static void settle(DrawerLayout drawerLayout) {
        // 60 steps of 16 ms advance the clock about 960 ms; computeScroll moves the drawer one
        // step each time, as drawing would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    boolean isEnabled(Class<?> component) {
        // Only an explicit ENABLED setting counts; DEFAULT, the state when nothing was set, gives
        // false.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static ActivityController<MainActivity> main(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv);
    }

    static String shownUrl(Activity activity) {
        // The last URL that was passed to the WebView, as its shadow records it.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The activity that activity started last, or null. */
    static Intent started(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The class of the activity that activity started last, or null. */
    static String startedClass(Activity activity) {
        Intent intent = started(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String title(Activity activity) {
        // valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(activity.getActionBar().getTitle());
    }
}
