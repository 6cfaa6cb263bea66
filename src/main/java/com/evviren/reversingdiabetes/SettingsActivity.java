/*
 * Shows the preferences from R.xml.preferences and keeps the mailing-list and notification
 * entries' summaries and dialog texts matched to their stored boolean values. onCreate writes
 * defaults and places a SettingsFragment. onResume registers this activity for preference changes
 * and onPause removes it, so changes arrive only while it is in the foreground. Changing the
 * notification preference enables or disables receiver components and shows a toast with the new
 * state. Up navigation passes CommonToPackage.sbReload to the parent when it has to rebuild the
 * task.
 */
package com.evviren.reversingdiabetes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class SettingsActivity extends Activity
            implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Set in onCreate; onStart, onResume, onPause and the change listener all reach the preference
	 * screen and manager through it.
	 */
	public SettingsFragment settingsFragment;
	 
	 public static class SettingsFragment extends PreferenceFragment {
		    @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        
		        addPreferencesFromResource(R.xml.preferences);
		    }
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
		// With readAgain false, defaults are applied only the first time; after that, saved values
		// are left as they are.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
		}
        
        // The background goes on the content root that the fragment is placed into.
        findViewById(android.R.id.content).setBackground(getResources().getDrawable(R.drawable.capsicum328x612));
        
        settingsFragment = new SettingsFragment();        
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        
	}
	@Override
	protected void onStart() {
		super.onStart();
		updateMailingListSubscriptionState();
	}
	/**
	 * The refresh happens only while CommonToPackage.mDisplayAllowAFewDays is set, and the flag is
	 * cleared right after the toast, so later starts skip it until the flag is set again. A stored
	 * true for listPref2Key selects the SummaryYes text with the DialogTitleNot and
	 * DialogMessageNot texts; false selects the reverse.
	 */
	void updateMailingListSubscriptionState()
	{
		if(CommonToPackage.mDisplayAllowAFewDays)
		{
			Toast.makeText(this, "Please allow a few days for the request to get processed...", Toast.LENGTH_LONG).show();
			CommonToPackage.mDisplayAllowAFewDays = false;
			
			PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
			// getPreferenceScreen is null until the fragment has loaded its preferences, and in
			// that case no labels are changed.
			if(preferenceScreen != null)
			{
				// The cast requires the entry under listPref2Key in R.xml.preferences to be a
				// MailingListDialogPreference.
				MailingListDialogPreference mlPref = (MailingListDialogPreference)preferenceScreen.findPreference(getString(R.string.listPref2Key));
				if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.listPref2Key), false))
				{
					mlPref.setSummary(R.string.listPref2SummaryYes);
					mlPref.setDialogTitle(R.string.listPref2DialogTitleNot);
					mlPref.setDialogMessage(R.string.listPref2DialogMessageNot);
				}
				else
				{
					mlPref.setSummary(R.string.listPref2SummaryNot);
					mlPref.setDialogTitle(R.string.listPref2DialogTitleYes);
					mlPref.setDialogMessage(R.string.listPref2DialogMessageYes);
				}
			}
		}
	}
    @Override
    protected void onPause() {
        super.onPause();
        // This is the same SharedPreferences object used in onResume, so this unregistering pairs
        // with the registration there.
        SharedPreferences sPref = settingsFragment.getPreferenceManager().getSharedPreferences();
        if(sPref!=null)
        	sPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sPref = settingsFragment.getPreferenceManager().getSharedPreferences();
        if(sPref!=null)
        	sPref.registerOnSharedPreferenceChangeListener(this);
        // Runs on every resume, which reapplies the notification labels and the receiver component
        // states from the stored value.
        updateSummaryDialogEnabledState();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean bRetVal;
    	// Only the notification key is handled; changes to other keys update no labels here.
    	if(getString(R.string.listPref3Key).equals(key))/*Notifications*/
        {
    		bRetVal = updateSummaryDialogEnabledState();
    		PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
        	if(preferenceScreen != null)
        	{
        		((BaseAdapter)preferenceScreen.getRootAdapter()).notifyDataSetChanged();
        	}
        	
        	// The toast reports the value just applied, true meaning notifications are now on.
        	if(bRetVal)
        	{
        		Toast.makeText(this, R.string.event_notif_enabled, Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		Toast.makeText(this, R.string.event_notif_disabled, Toast.LENGTH_LONG).show();
        	}
        }
    }
    /**
     * Returns true when the stored notification flag is on, and false when it is off or when the
     * preference screen is not loaded yet. Besides the notification entry's summary and dialog
     * texts, it enables the listPref4Key checkbox only while notifications are on. Both casts
     * require the matching preference types in R.xml.preferences.
     */
    boolean updateSummaryDialogEnabledState()
    {
    	boolean bRetVal = false;
    	PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
		if(preferenceScreen != null)
		{
			NotificationDialogPreference notfPref = (NotificationDialogPreference)preferenceScreen.
																		findPreference(getString(R.string.listPref3Key));
			CheckBoxPreference restrictBckData = (CheckBoxPreference)preferenceScreen.
																		findPreference(getString(R.string.listPref4Key));
			if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.listPref3Key), false))
			{
				notfPref.setSummary(getString(R.string.listPref3SummaryYes));
				notfPref.setDialogTitle(R.string.listPref3DialogTitleNot);
				notfPref.setDialogMessage(R.string.listPref3DialogMessageNot);
				restrictBckData.setEnabled(true);
				bRetVal = true;
				
				/*Enable event listeners*/
				ComponentName receiver = new ComponentName(getApplicationContext(), PowerConnectedReceiver.class);
				PackageManager pm = getApplicationContext().getPackageManager();
				// DONT_KILL_APP keeps the running app process alive while the component state
				// changes.
				pm.setComponentEnabledSetting(
						receiver,
				        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				        PackageManager.DONT_KILL_APP);
			}
			else
			{
				notfPref.setSummary(getString(R.string.listPref3SummaryNot));
				notfPref.setDialogTitle(R.string.listPref3DialogTitleYes);
				notfPref.setDialogMessage(R.string.listPref3DialogMessageYes);
				restrictBckData.setEnabled(false);
				bRetVal = false;
				
				/*Disable receivers*/
				/*Following disables the notification event listeners*/
				ComponentName receiver = new ComponentName(getApplicationContext(), PowerConnectedReceiver.class);
				PackageManager pm = getApplicationContext().getPackageManager();
				pm.setComponentEnabledSetting(
						receiver,
				        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				        PackageManager.DONT_KILL_APP);
				
				/*Following disables the alarm receiver*/
				ComponentName eventCheckReceiver = new ComponentName(getApplicationContext(), EventCheckReceiver.class);
				// Only this off branch touches EventCheckReceiver; the on branch enables
				// PowerConnectedReceiver alone.
				pm.setComponentEnabledSetting(
						eventCheckReceiver,
				        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				        PackageManager.DONT_KILL_APP);
			}
		}
		
		return bRetVal;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRetVal;
		switch (item.getItemId()) {
		case android.R.id.home:
			bRetVal = true;
			// The parent comes from the manifest declaration for this activity.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
	        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	        	// A rebuilt task starts the parent fresh, so the URL to reload is passed under the
	        	// same extra key the resource lists use.
	        	upIntent.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, CommonToPackage.sbReload.toString());
	            // This activity is NOT part of this app's task, so create a new task
	            // when navigating up, with a synthesized back stack.
	            TaskStackBuilder.create(this)
	                    // Add all of this activity's parents to the back stack
	                    .addNextIntentWithParentStack(upIntent)
	                    // Navigate up to the closest parent
	                    .startActivities();
	        } else {
	            // This activity is part of this app's task, so simply
	            // navigate up to the logical parent activity.
	            NavUtils.navigateUpTo(this, upIntent);
	        }
	        
			break;
		default:
			// Other items go to the superclass, whose result is returned.
			bRetVal = super.onOptionsItemSelected(item);
		}

		return bRetVal;
	}

}
