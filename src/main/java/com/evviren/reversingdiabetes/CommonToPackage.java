package com.evviren.reversingdiabetes;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <h1>CommonToPackage</h1>
 * The CommonToPackage is the class 
 * which contains common variables, methods.
 * 
 */
//CommonToPackage class is used for declaring public variables
public class CommonToPackage {

	/*
	 * Resource lists of Courses, Books and DVDs.
	 */
	//Declaring String array for Course Titles
	public static String[] sCoursesTitles;
	
	//Declaring String array for Course URLs
	public static String[] sCoursesURLs;
	
	//Declaring String array for Books Titles
	public static String[] sBooksTitles;
	
	//Declaring String array for Books URLs
	public static String[] sBooksURLs;

	//Declaring String array for DVDs Titles
	public static String[] sDVDsTitles;
	
	//Declaring String array for DVDs URLs
	public static String[] sDVDsURLs;
	
	//Declaring KEY_LASTCHECKDATE
	public static final String KEY_LASTCHECKDATE =
			"com.evviren.reversingdiabetes.KEY_LASTCHECKDATE";
	/**
	 * Keys inside the preferences file FILE_LASTEVENTTITLE_DATE, used by EventCheckService.
	 */
	public static final String KEY_LASTEVENTTITLE =
			"com.evviren.reversingdiabetes.KEY_LASTEVENTTITLE";
	public static final String FILE_LASTEVENTTITLE_DATE =
			"com.evviren.reversingdiabetes.FILE_LASTEVENTTITLE_DATE";
	public static final String LATEST_EVENT_URL =
			"http://rdapp.example/rd/LatestEventInfo.htm";
	/**
	 * Page title meaning there is no current event; no notification is shown for it.
	 */
	public static final String NO_EVENT = "No Event!";

	/**
	 * Bundled asset; it is never stored in sbReload.
	 */
	public static final String URL_NETWORKERROR =
			"file:///android_asset/NetworkConnError.html";
	public static final String URL_UNEXPECTEDERROR =
			"file:///android_asset/UnexpectedError.html";
	public static final String URL_RESOURCELIST =
			"http://rdapp.example/rd/ResourceList.txt";
	//Declaring Latest Event URL
	public static final String URL_LATESTEVENT =
			"http://events.example/events/";

	//Declaring the URL_IN_INTENT_EXTRA
	public static final String URL_IN_INTENT_EXTRA =
			"com.evviren.reversingdiabetes.URL_IN_INTENT_EXTRA";
	//Declaring the TITLE_IN_INTENT_EXTRA
	public static final String TITLE_IN_INTENT_EXTRA =
			"com.evviren.reversingdiabetes.TITLE_IN_INTENT_EXTRA";

	/**
	 * Drawer positions that open activities instead of URLs. They must match the order of
	 * drawerlistitems_array.
	 */
	public static final int RESOURCES_LIST_POS = 7;
	public static final int TAKE_THE_NEXT_STEP_POS = 8;

	public static int mResourceNavigationIndex = 1;
	public static boolean mShowTakesMoreTimeMsg = true;

	public static boolean mPlayingTakesMoreTimeMsg = true;
	public static boolean mDisplayAllowAFewDays = false;

	/**
	 * Guards against starting a second FetchResourcesTask2 from viewResources.
	 */
	public static boolean mFetchResourcesTask2Active = false;

	//Declaring the StringBuilder class
	public static StringBuilder sbReload = new StringBuilder(
			"http://rdapp.example/rd/ReversingDiabetes");

	public static String downloadWebPage(String sUrl) throws IOException {
		// Declaring and initializing InputStream
		InputStream is = null;
		// Declaring and initializing the size of the read buffer
		int resourcePageSize = 2048;

		String sRetVal;

		try {
			
			URL url = new URL(sUrl);

			HttpURLConnection hConnection = (HttpURLConnection) url.openConnection();
			// Read and connect timeouts are 15000 ms, that is 15 s each.
			hConnection.setReadTimeout(15000);
			hConnection.setConnectTimeout(15000);
			hConnection.setRequestMethod("GET");
			hConnection.setDoInput(true);
			// Opening the connection
			hConnection.connect();
			is = hConnection.getInputStream();
			//Declaring and initializing reader
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[resourcePageSize];
			// Reading until the end of the stream, keeping only the characters that each read filled
			StringBuilder sbPage = new StringBuilder();
			for (int read; (read = reader.read(buffer)) != -1;) {
				sbPage.append(buffer, 0, read);
			}
			sRetVal = sbPage.toString();
		} finally {
			// The stream is closed on every path; exceptions still reach the caller.
			if (is != null) {
				is.close();
			}
		}
		return sRetVal;
	}

	/**
	 * Returns true only when the resource list is loaded and cls is started. The dialog branches
	 * cast packageContext to Activity.
	 */
	public static boolean viewResources(Context packageContext, Class<?> cls) {
		
		boolean retVal = true;
		
		// sDVDsURLs is the last array that generateResourceList assigns, so null means the list is
		// not fully loaded. When offline, FetchResourcesReceiver is enabled to fetch it later.
		if ((sDVDsURLs == null) && !isConnectedToNetwork(packageContext)) {
			DialogFragment dialogFragment = new ResourceListUnavailableErrorFragment();
			dialogFragment.show(((Activity) packageContext).getFragmentManager(),
					"resourceListUnavailableErrorFragment1");
			ComponentName receiver = new ComponentName(
					packageContext, FetchResourcesReceiver.class);
			PackageManager pm = packageContext.getPackageManager();
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			retVal = false;
		} else if ((sDVDsURLs == null) && isConnectedToNetwork(packageContext)) {
			DialogFragment dialogFragment = new ResourceListDownloadingRetryFragment();
			dialogFragment.show(((Activity) packageContext).getFragmentManager(),
					"resourceListDownloadingRetryFragment1");
			/*
			 * Following if condition is added just to ensure that another instance of FetchResourcesTask2 is
			 *  not running
			 */
			if (!mFetchResourcesTask2Active) {
				//Executing the FetchResourcesTask2 Class
				(new FetchResourcesTask2()).execute();
			}
			retVal = false;
		} else {
			Intent iStartActivity = new Intent(packageContext, cls);
			packageContext.startActivity(iStartActivity);
		}
		
		return retVal;
	}

	//generateResourceList with String parameter
	public static void generateResourceList(String sResList) {
		//Declaring BufferedReader
		BufferedReader bReader = new BufferedReader(
				new StringReader(sResList));
		
		try {
			// A list cannot hold more entries than it has characters
			int maxCount = sResList.length();
			//Declaring and initializing count with bReader.readLine() converted to integer
			int count = readCount(bReader, maxCount);
			//Calling sCoursesTitles with integer count
			sCoursesTitles = new String[count];
			//Calling sCoursesURLs with integer count
			sCoursesURLs = new String[count];
			// readLine returns null past the end, so short input leaves null entries.
			for (int i = 0; i < count; i++) {
				//Calling bReader.readLine()
				sCoursesTitles[i] = bReader.readLine();
				sCoursesURLs[i] = bReader.readLine();
			}

			count = readCount(bReader, maxCount);
			sBooksTitles = new String[count];
			sBooksURLs = new String[count];
			for (int i = 0; i < count; i++) {
				sBooksTitles[i] = bReader.readLine();
				sBooksURLs[i] = bReader.readLine();
			}
			
			count = readCount(bReader, maxCount);
			sDVDsTitles = new String[count];
			sDVDsURLs = new String[count];
			for (int i = 0; i < count; i++) {
				sDVDsTitles[i] = bReader.readLine();
				sDVDsURLs[i] = bReader.readLine();
			}
			
		} catch (IOException e) {
		}
	}

	private static int readCount(BufferedReader bReader, int maxCount) throws IOException {
		// A missing or non-numeric line raises NumberFormatException, which propagates.
		int count = Integer.valueOf(bReader.readLine());
		// Bounds count by the input length so one bad line cannot allocate huge arrays. For
		// example, 40 chars of input allow at most 40.
		if (count < 0 || count > maxCount) {
			throw new IOException("Invalid resource count: " + count);
		}
		return count;
	}

	public static boolean isConnectedToNetwork(Context context) {
		//Declaring and initializing bRetVal
		boolean bRetVal = false;
		//Declaring and initializing cktMgr
		ConnectivityManager cktMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//Declaring networkInfo
		NetworkInfo ntkInfo = cktMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		if((ntkInfo != null) && ntkInfo.isConnected()) {
			bRetVal = true;
		}
		return bRetVal;
	}

	/**
	 * A null URL shows the unexpected-error page. When offline, sbReload still records the
	 * requested URL while the network error page is shown.
	 */
	public static void webViewLoadUrl(WebView wv, String url,Context context) {
		if (url == null) {
			wv.loadUrl(URL_UNEXPECTEDERROR);
		} else {
			if (!URL_NETWORKERROR.equals(url)) {
				sbReload.setLength(0);
				sbReload.insert(0, url);
			}
			if (isConnectedToNetwork(context)) {
				wv.loadUrl(url);
			} else {
				wv.loadUrl(URL_NETWORKERROR);
			}
		}
	}
	
}
