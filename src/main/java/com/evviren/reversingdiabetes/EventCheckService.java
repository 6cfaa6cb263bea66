package com.evviren.reversingdiabetes;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * An IntentService: onHandleIntent runs on a worker thread, one intent at a time.
 */
public class EventCheckService extends IntentService {

	//Declaring the Handler
	private Handler mHandler;
	//Declaring variables of Document class
	private Document doc;
	
	//Declaring the Global variable
	private int minDays;
	
	//EventCheckService Constructor
	public EventCheckService() {
		// used to name the worker thread, important only for debugging.
		super("EventCheckService");
	}

	/**
	 * The Handler is created here, on the main thread, so the runnable posted from onHandleIntent
	 * runs on the main thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//Initializing mHandler
		mHandler = new Handler();
		return super.onStartCommand(intent, flags, startId);
	}

	//Overriding onHandleIntent
	@Override
	protected void onHandleIntent(Intent intent) {
		// called when this service is started
		
		if (CommonToPackage.isConnectedToNetwork(this)) {
			// checkForNewEvent returns true on every path, so any run while online disables
			// EventCheckReceiver.
			if (checkForNewEvent()) {
				// for turning off the receiver
				ComponentName receiver = new ComponentName(
						getApplicationContext(), EventCheckReceiver.class);

				getApplicationContext().getPackageManager()
						.setComponentEnabledSetting(receiver,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								PackageManager.DONT_KILL_APP);
			}
		}
	}

	boolean checkForNewEvent() {
		// app's SharedPreferences
		SharedPreferences sP = getApplicationContext()
				.getSharedPreferences(
						CommonToPackage.FILE_LASTEVENTTITLE_DATE,
						Context.MODE_PRIVATE);
		
		//Declaring and Initializing iPrevDayOfYear
		int iPrevDayOfYear =
				sP.getInt(CommonToPackage.KEY_LASTCHECKDATE, -1);
		
		//Declaring and Initializing iCurrDayOfYear
		int iCurrDayOfYear =
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		//Assigning minDays as 1
		minDays = 1;
		
		//Getting the Default Shared Preferences
		SharedPreferences mSharedPref =
			PreferenceManager.getDefaultSharedPreferences(this);
		//Getting the listPref4Key item
		Boolean displayAllowAFewDays =
				mSharedPref.getBoolean(getString(R.string.listPref4Key), false);

		if (displayAllowAFewDays) {
			// A value of 6 means at least 7 days must pass between checks.
			minDays = 6;
		}

		// Compares day-of-year values. With prev 100 and minDays 1, day 102 checks but day 101
		// does not. prev greater than curr, for example 360 then 3, means the year wrapped and
		// always checks. The default -1 makes day 1 check when minDays is 1.
		if (((iCurrDayOfYear - iPrevDayOfYear) > minDays)
				|| (iPrevDayOfYear > iCurrDayOfYear)) {
			String sPrevTitle = sP.getString(
					CommonToPackage.KEY_LASTEVENTTITLE, "Invalid");
			// Any failure, including network errors, is swallowed and falls through to return
			// true.
			try {
				//Assigning doc with Jsoup connect with LATEST_EVENT_URL
				doc = Jsoup.connect(CommonToPackage.LATEST_EVENT_URL).get();
				//Declaring and initializing sCurrTitle with doc.title()
				String sCurrTitle = doc.title();
				// A notification is posted only when the title differs from the stored one and is
				// not NO_EVENT.
				if (!sPrevTitle.equals(sCurrTitle)
						&& !CommonToPackage.NO_EVENT.equals(sCurrTitle)) { // Yes we got a new event.
					//Declaring sH2 and initializing with doc.body().getElementsByTag("h2").text())
					String sH2 =
							doc.body().getElementsByTag("h2").text();
					//Declaring the sDisplayText and initializing with doc.body().getElementsByTag("h1").text() and sH2
					final String sDisplayText =
							doc.body().getElementsByTag("h1").text() +
							(sH2.isEmpty() ? "" : "\n" + sH2);
					//implementing run() method of Runnable in mHandler.post
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread and reads the doc field when it runs.
							generateNotification(doc.title(), sDisplayText);
						}
					});
					//Declaring and initializing Editor
					SharedPreferences.Editor editor = sP.edit();
					// The date and title are saved only when a new event is notified.
					editor.putInt(CommonToPackage.KEY_LASTCHECKDATE, iCurrDayOfYear);
					editor.putString(CommonToPackage.KEY_LASTEVENTTITLE, sCurrTitle);
					editor.commit();
					return true; // for turning off the receiver
				}
			} catch (Throwable t) {// eat everything
			}
		}
		return true;
	}// checkForNewEvent

	/**
	 * Notification id 1 makes each new event replace the previous notification.
	 */
	boolean generateNotification(String sTitle, String sBody) {
		//Creating Notification.Builder
		Notification.Builder mBuilder =
		            new Notification.Builder(this)
		    .setSmallIcon(R.drawable.ic_rd_white)
		    .setContentTitle(sTitle)
		    .setContentText(sBody)
		    .setDefaults(Notification.DEFAULT_SOUND)
		    .setStyle(new Notification.BigTextStyle().bigText(sBody))
		    .setAutoCancel(true);
		// Creating an explicit intent for an MainActivity in your app
		Intent resultIntent = new Intent(this, MainActivity.class);
		//putting URL_LATESTEVENT in resultIntent
		resultIntent.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA,
				CommonToPackage.URL_LATESTEVENT);

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adding back stack for MainActivity
		stackBuilder.addParentStack(MainActivity.class);
		// Adding the intent that starts the MainActivity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		//Declaring the resultPendingIntent and initializing with stackBuilder.getPendingIntent
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		// Tapping opens MainActivity with the events URL, and back leads through MainActivity's
		// parent stack.
		mBuilder.setContentIntent(resultPendingIntent);
		//Declaring and initializing with getSystemService
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id 1 allows updating the notification later on.
		mNotificationManager.notify(1, mBuilder.build());
		return true;
	}// generateNotification
}
