package com.evviren.reversingdiabetes;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * <h1>BaseRdActivity</h1>
 * The BaseRdActivity hosts the navigation drawer and the web view, runs on UI thread.
 *
 * @see android.app.Activity
 *
 */
public class BaseRdActivity extends Activity {
	
	//Declaring ListView
	ListView mDrawerList;
	
	//Array Strings for storing ListView strings, URLs, Deep Links,Titles
	String[] mDrawerListItems, mDrawerListItemUrls, mDrawerListItemDeepLinks,
			mDrawerListItemDeepTitles;
	 
	//Declaring the DrawerLayout and the Drawer Toggle
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	
	CharSequence mDrawerTitle;
	CharSequence mTitle;
	
	//Declaring the Google Client used for the App Indexing API
	private GoogleApiClient mGoogleClient;
	
	/**
	 * Index into mDrawerListItemDeepLinks of the page whose indexed view is open. It is only
	 * meaningful while bHasAppIndexApiViewBeenCalled is true, and viewEnd must get the same deep
	 * link that view got.
	 */
	private int iDrawerListItemDeepLinksIndex = 0;
	
	//Declaring bHasAppIndexApiViewBeenCalled as boolean and initializing it to false
	private boolean bHasAppIndexApiViewBeenCalled = false;
	
	//Declaring mBackPressed as boolean
	boolean mBackPressed;
	
	//Declaring and initializing mPosition to 0
	int mPosition = 0;
	
	/**
	 * Bundle key for mPosition, so the drawer position survives the activity being recreated.
	 */
	private static final String SELECTED_POSITION =
            "com.evviren.reversingdiabetes.SELECTED_POSITION";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			//calling setDisplayHomeAsUpEnabled as true
			actionBar.setDisplayHomeAsUpEnabled(true);
			//calling setHomeButtonEnabled as true
			actionBar.setHomeButtonEnabled(true);
		}
		
		//Declaring and calling FindViewById for WebView
		WebView wv = (WebView) findViewById(R.id.wv);
		//Declaring and calling getSettings
		WebSettings webSettings = wv.getSettings();
		//calling setJavaScriptEnabled
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		//calling setWebViewClient for wv
		wv.setWebViewClient(new rdWebViewClient(this, (ProgressBar) findViewById(R.id.pb)));
		//calling setWebChromeClient
		wv.setWebChromeClient(new rdWebChromeClient(this, (ProgressBar) findViewById(R.id.pb)));
		
		//Creating the Google Client for the App Indexing API, calling addApi
		mGoogleClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
		
		//Assigning the app title to mDrawerTitle and mTitle
		mTitle = mDrawerTitle = getTitle();
		//Assigning all of the array to their respective string arrays
		mDrawerListItems = getResources().getStringArray(R.array.drawerlistitems_array);
		// These arrays run parallel to mDrawerListItems: drawer position i uses entry i of each,
		// so all four resource arrays must keep the same order and length.
		mDrawerListItemUrls = getResources().getStringArray(R.array.drawerlistitemurls_array);
		mDrawerListItemDeepLinks = getResources().getStringArray(R.array.drawerlistitemdeeplinks_array);
		mDrawerListItemDeepTitles = getResources().getStringArray(R.array.drawerlistitemdeeptitles_array);
		
		//Declaring and Initializing DrawerLayout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		//Declaring and Initializing ListView
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		//Setting the Drawer Shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		//Setting the array adapter with the ListView
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerListItems));
		
		//Setting the OnItemClickListener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		//Initialize mDrawerToggle
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {
			
			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Checks the drawer row whose URL matches the page now shown. If no row matches,
				// the old check is cleared so no stale row stays highlighted.
				WebView wv = (WebView) findViewById(R.id.wv);
				String currentUrl = wv.getUrl();
				int i;
				for (i = 0; i < mDrawerListItemUrls.length; i++) {
					if (mDrawerListItemUrls[i].equals(currentUrl)) {
						mDrawerList.setItemChecked(i, true);
						break;
					}
				}
				// i reaches the array length only when the loop finished without a match.
				if (i == mDrawerListItemUrls.length) {
					i = mDrawerList.getCheckedItemPosition();
					if (i != -1) {
						mDrawerList.setItemChecked(i, false);
					}
				}
				// While the drawer is open the action bar shows the app title; onDrawerClosed
				// restores mTitle.
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		
		//Setting the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		//setting default value of mBackPressed to false
		mBackPressed = false;
		
		// Checking to see if a previous selection has been made
		if (savedInstanceState != null) {
			// Restoring position to the last one the user selected, or to the first one the app launch
	   		mPosition = savedInstanceState.getInt(SELECTED_POSITION);
		}else{
			mPosition = 0;
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the position of which ever selection the user has made, short term storage while activity is running
        savedInstanceState.putInt(SELECTED_POSITION, mPosition);
     
        super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
    protected void onStop() {
        super.onStop();
 
        // Logging the end of the indexed page view, using array of deep links as a reference
		if (bHasAppIndexApiViewBeenCalled) {
			// Ends the view started in onPageFinished, using the stored index. The flag is reset
			// so onPageStarted does not end the same view a second time.
			AppIndex.AppIndexApi.viewEnd(mGoogleClient, this,
					Uri.parse(mDrawerListItemDeepLinks[iDrawerListItemDeepLinksIndex]));
			mGoogleClient.disconnect();
			bHasAppIndexApiViewBeenCalled = false;
		}
    }
	
	/*
	 * The click listener for ListView in the navigation drawer.
	 * This class is for Navigation Drawer ListView Click Events
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		//Override onItemClick
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			mPosition = position;
			selectItem(mPosition);
		}
	}

	//Select item from the Navigation Drawer ListView
	public void selectItem(int position) {
		// Positions 7 and 8 open their own activities instead of loading a URL. Their URL entries
		// are never loaded here and the drawer check is left unchanged.
		if (position == CommonToPackage.RESOURCES_LIST_POS) { // if Resources
			CommonToPackage.viewResources(this,RdResourceActivity.class);
		} else if (position == CommonToPackage.TAKE_THE_NEXT_STEP_POS) {
			Intent showNextSteps = new Intent(this, RdNextStepsActivity.class);
			startActivity(showNextSteps);
		} else {
			CommonToPackage.webViewLoadUrl((WebView) findViewById(R.id.wv),
					mDrawerListItemUrls[position], this);
			mDrawerList.setItemChecked(position, true);
			// Goes through the setTitle override, so mTitle is updated and onDrawerClosed shows
			// this item's title again.
			setTitle(mDrawerListItems[position]);
		}
		// Closing drawer
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	//Declaring the Title
	@Override
	public void setTitle(CharSequence title) {
		// mTitle is kept even without an action bar, because onDrawerClosed restores it later.
		mTitle = title;
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setTitle(mTitle);
		}
	}
	
	//Overriding onBackPressed
	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then steps back in the web history. It leaves the activity
		// only when there is no history left.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			WebView wv = (WebView) findViewById(R.id.wv);
			if(wv.canGoBack()) {
				// Marks the next page load as back navigation, which onPageStarted and
				// onPageFinished handle differently.
				wv.goBack();
				//calling setting mBackPressed to true
				mBackPressed = true;
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/*
	 * WebViewCLient 
	 * This class is used to make changes in WebViews
	 */
	public class rdWebViewClient extends WebViewClient {
		//Declaring the Activity
		private Activity activity;
		//Declaring the ProgressBar
		private ProgressBar pb;
		
		//rdWebViewClient Constructor
		public rdWebViewClient(Activity activity, ProgressBar pb) {
			this.activity = activity;
			this.pb = pb;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Following any link clears the drawer check; only loads reached by going back
			// re-check a row, in onPageFinished.
			int i = mDrawerList.getCheckedItemPosition();
			if (i != -1) {
				mDrawerList.setItemChecked(i, false);
			}
			// The network error page is never stored in sbReload, so a reload goes back to the
			// last real URL.
			if(!CommonToPackage.URL_NETWORKERROR.equals(url)) {
				CommonToPackage.sbReload.setLength(0);
				CommonToPackage.sbReload.insert(0, url);
			}
			
			if (!CommonToPackage.isConnectedToNetwork(activity)) {
				// calling stopLoading
				view.stopLoading();
			}
			// Returning false leaves the navigation to the WebView.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page with the bundled network error page.
			super.onReceivedError(view, errorCode, description, failingUrl);
			//calling loadUrl
			view.loadUrl(CommonToPackage.URL_NETWORKERROR);
		}

		//Overriding onPageStarted
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The page stays hidden behind the progress bar until onPageFinished, or until
			// progress reaches 100.
			view.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// Ending the indexed view of the previous page
			if (bHasAppIndexApiViewBeenCalled) {
				// Only one indexed view is open at a time, so the previous page's view is ended
				// before a new page starts.
				AppIndex.AppIndexApi.viewEnd(mGoogleClient, activity,
						Uri.parse(mDrawerListItemDeepLinks[iDrawerListItemDeepLinksIndex]));
				mGoogleClient.disconnect();
				bHasAppIndexApiViewBeenCalled = false;
			}
			// After going back, sbReload follows the page reached, except the error page.
			if (mBackPressed && !CommonToPackage.URL_NETWORKERROR.equals(url))
				// Set the value of CommonToPackage.sbReload to the page reached
				// by going back
			{
				CommonToPackage.sbReload.setLength(0);
				CommonToPackage.sbReload.insert(0, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pb.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			// After a back navigation the drawer check and title are synced with the page and the
			// flag is cleared. That load is then skipped for app indexing.
			if (mBackPressed) {
				int i;
				for (i = 0; i < mDrawerListItemUrls.length; i++) {
					if (mDrawerListItemUrls[i].equals(url)) {
						mDrawerList.setItemChecked(i, true);
						break;
					}
				}
				if (i == mDrawerListItemUrls.length) {
					i = mDrawerList.getCheckedItemPosition();
					if (i != -1) {
						mDrawerList.setItemChecked(i, false);
					}
				}
				String title = view.getTitle();
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				} else {
					// Activity.setTitle(int) resolves the string and calls the setTitle override,
					// so mTitle is updated too.
					setTitle(R.string.app_name);
				}
				mBackPressed = false;
				return;
			}
			// The last three drawer items are never indexed. For example, 10 items give countEnd
			// 7, so only positions 0–6 count. With fewer than three items the loop does not run.
			int countEnd = mDrawerListItemUrls.length - 3;
			for (int i = 0; i < countEnd; i++) {// do not consider
												// the last three drawer items
				if (mDrawerListItemUrls[i].equals(url)) {
					// Starting the indexed view of this page
					if (!bHasAppIndexApiViewBeenCalled) {
						// Skipped while another view is still open, so an un-ended view is never
						// overwritten.
						mGoogleClient.connect();
						AppIndex.AppIndexApi.view(mGoogleClient,
								activity,
								Uri.parse(mDrawerListItemDeepLinks[i]),
								mDrawerListItemDeepTitles[i],
								Uri.parse(url), null);
						// Stored so that viewEnd later gets the same deep link.
						iDrawerListItemDeepLinksIndex = i;
						bHasAppIndexApiViewBeenCalled = true;
					}
					break;
				}
			}
		}// end of onPageFinished
	} // end of class rdWebViewClient

	/*
	 * WebChromeClient
	 * This class is used to make changes in WebChromeClient
	 */
	public class rdWebChromeClient extends WebChromeClient {
		//Declaring the Activity
		private Activity activity;
		//Declaring the ProgressBar
		private ProgressBar pb;
		
		//rdWebChromeClient Constructor
		public rdWebChromeClient(Activity activity, ProgressBar pb) {
			this.activity = activity;
			this.pb = pb;
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// At 100 the page is revealed the same way onPageFinished does it.
			if (progress >= 100) {
				pb.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty or null title falls back to the app name.
			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			} else {
				setTitle(R.string.app_name);
			}
		}
	} // end of class rdWebChromeClient
	
}
