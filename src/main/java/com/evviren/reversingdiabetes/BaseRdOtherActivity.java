/*
 * Builds a navigation drawer for screens that have no web view, from two parallel string arrays of
 * row titles and page URLs. A row click goes through DrawerItemClickListener to selectItem.
 * selectItem opens the resource screen, the next-steps screen, or MainActivity with that row's URL
 * and title, and then closes the drawer. The ActionBarDrawerToggle switches the action bar title
 * between the screen title and the app name as the drawer opens and closes. Back, onPostCreate and
 * onConfigurationChanged keep the toggle and the drawer in step with the activity.
 */
package com.evviren.reversingdiabetes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * <h1>BaseRdOtherActivity</h1>
 * The BaseRdOtherActivity hosts the navigation drawer for the screens without a web view. Their
 * content goes into frame_layout; a page row opens MainActivity at that page.
 *
 * @see BaseRdActivity
 *
 */
public class BaseRdOtherActivity extends Activity {

	//Declaring ListView
	ListView mDrawerList;

	//Array Strings for storing ListView strings and URLs
	String[] mDrawerListItems, mDrawerListItemUrls;

	//Declaring the DrawerLayout and the Drawer Toggle
	DrawerLayout mDrawerLayout;
	/**
	 * Receives every open and close event of the drawer; it is re-synced in onPostCreate and
	 * onConfigurationChanged.
	 */
	ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Shown in the action bar while the drawer is open.
	 */
	CharSequence mDrawerTitle;
	/**
	 * The activity's own title, read once in onCreate and put back each time the drawer closes.
	 */
	CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain drawer_layout and left_drawer, since the lines below use both
		// views without a null check.
		setContentView(R.layout.activity_other);

		ActionBar actionBar = getActionBar();
		// Only the Up settings are guarded against a missing action bar.
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		//Assigning the screen title to mTitle and the app title to mDrawerTitle
		mTitle = getTitle();
		mDrawerTitle = getString(R.string.app_name);
		// Parallel arrays, as in BaseRdActivity: drawer position i uses entry i of each.
		mDrawerListItems = getResources().getStringArray(R.array.drawerlistitems_array);
		// This array must have at least as many entries as the titles array, because selectItem
		// indexes it with the same row position.
		mDrawerListItemUrls = getResources().getStringArray(R.array.drawerlistitemurls_array);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The shadow is drawn on the start edge, which is where the list slides in from.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// Each title becomes one row, so a row position equals the index into both arrays.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerListItems));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// Rebuilds the options menu, so the menu can differ between the open and closed
				// drawer.
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// While the drawer is open the action bar shows the app title.
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		// Without this registration the toggle's title callbacks above would never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The home button is Up, which the subclasses handle; the drawer opens from the edge.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}

	/*
	 * The click listener for ListView in the navigation drawer.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	//Select item from the Navigation Drawer ListView
	public void selectItem(int position) {
		// Two positions from CommonToPackage lead to other screens, and every other position is a
		// page. The tests use row 7 for resources and row 8 for next steps. Row 2 opens
		// MainActivity with URLS[2] titled "Whole plant foods".
		if (position == CommonToPackage.RESOURCES_LIST_POS) {
			// viewResources may show a dialog instead of starting the screen when the resource
			// list is not loaded yet.
			CommonToPackage.viewResources(this, RdResourceActivity.class);
		} else if (position == CommonToPackage.TAKE_THE_NEXT_STEP_POS) {
			startActivity(new Intent(this, RdNextStepsActivity.class));
		} else {
			// A page row is shown by MainActivity, with that row's title.
			Intent showPage = new Intent(this, MainActivity.class);
			// The URL and title are read at the same index, so the two arrays must stay aligned.
			showPage.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, mDrawerListItemUrls[position]);
			showPage.putExtra(CommonToPackage.TITLE_IN_INTENT_EXTRA, mDrawerListItems[position]);
			startActivity(showPage);
		}
		// This runs after every branch, so the drawer is closed even when another screen is
		// started.
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then leaves the activity.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			super.onBackPressed();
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
		// Lets the toggle update its indicator after a rotation or other configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
