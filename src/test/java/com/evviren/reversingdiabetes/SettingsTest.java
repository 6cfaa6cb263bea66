package com.evviren.reversingdiabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends RdTestBase {

    /**
     * Kept so a test can drive the activity's lifecycle after opening it.
     */
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;

    void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // Runs work the activity posted during setup before anything is checked.
        idle();
    }

    Preference pref(int key) {
        // key is a string resource id whose text is the preference key.
        return activity.settingsFragment.findPreference(app.getString(key));
    }

    boolean value(int key) {
        // Reads the default shared preferences; a key that was never stored gives false.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(key), false);
    }

    /** Taps the preference's row and confirms its dialog. */
    void confirm(int row) {
        // Clicks with a null view, using the row index as both position and id; the click must
        // show an AlertDialog, or getLatestAlertDialog gives null or an earlier dialog.
        activity.settingsFragment.getListView().performItemClick(null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsOpenFromMainShowPreferencesWithSummariesAndUpGoesToMain() {
        MainActivity main = main(launcher()).get();
        // Robolectric only records the intent, so the test checks the started class and then
        // builds SettingsActivity itself.
        shadowOf(main).clickMenuItem(R.id.settings_id);
        assertEquals(SettingsActivity.class.getName(), startedClass(main));
        open();
        assertEquals(R.drawable.capsicum328x612,
                shadowOf(activity.findViewById(android.R.id.content).getBackground()).getCreatedFromResId());
        // With nothing stored, both summaries show their "Not" texts and the restriction
        // preference (listPref4Key) starts disabled.
        assertEquals(app.getString(R.string.listPref2SummaryNot), pref(R.string.listPref2Key).getSummary());
        assertEquals(app.getString(R.string.listPref2DialogTitleYes),
                ((android.preference.DialogPreference) pref(R.string.listPref2Key)).getDialogTitle());
        assertEquals(app.getString(R.string.listPref3SummaryNot), pref(R.string.listPref3Key).getSummary());
        assertEquals(app.getString(R.string.listPref3DialogMessageYes),
                ((android.preference.DialogPreference) pref(R.string.listPref3Key)).getDialogMessage());
        assertFalse(pref(R.string.listPref4Key).isEnabled());

        // true means the activity handled Up; the parent comes from the manifest's parent-activity
        // entry.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void mailingListFlipsSubscriptionAndOpensEmailThenToastsOnReturn() {
        open();
        confirm(0);
        assertTrue(value(R.string.listPref2Key));
        assertEquals(app.getString(R.string.listPref2SummaryYes), pref(R.string.listPref2Key).getSummary());
        // The started intent carries the email intent in EXTRA_INTENT, the way a chooser intent
        // does.
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Subscribe", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("info@rdapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Leaving and returning, as after sending the email, is what makes the "allow a few days"
        // toast appear.
        controller.pause().stop().restart().start().resume();
        assertEquals("Please allow a few days for the request to get processed...", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.listPref2SummaryYes), pref(R.string.listPref2Key).getSummary());

        // A second confirm while online starts an "Unsubscribe" email.
        confirm(0);
        assertEquals("Unsubscribe", ((Intent) started(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        // Offline, a confirm leaves the value false and shows the connection-error fragment
        // instead of starting an email.
        setOnline(false);
        confirm(0);
        assertFalse(value(R.string.listPref2Key));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("connErrorFragment1"));
    }

    @Test
    public void eventNotificationTogglesReceiversRestrictBoxAndToasts() {
        open();
        // Enabling notifications also enables PowerConnectedReceiver and the restriction
        // preference.
        confirm(1);
        assertTrue(value(R.string.listPref3Key));
        assertTrue(isEnabled(PowerConnectedReceiver.class));
        assertTrue(pref(R.string.listPref4Key).isEnabled());
        assertEquals(app.getString(R.string.listPref3SummaryYes), pref(R.string.listPref3Key).getSummary());
        assertEquals(app.getString(R.string.event_notif_enabled), ShadowToast.getTextOfLatestToast());

        // EventCheckReceiver is enabled by hand first, so the test can see that disabling
        // notifications turns it off too.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, EventCheckReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        confirm(1);
        assertFalse(value(R.string.listPref3Key));
        assertFalse(isEnabled(PowerConnectedReceiver.class));
        assertFalse(isEnabled(EventCheckReceiver.class));
        assertFalse(pref(R.string.listPref4Key).isEnabled());
        assertEquals(app.getString(R.string.event_notif_disabled), ShadowToast.getTextOfLatestToast());
    }
}
