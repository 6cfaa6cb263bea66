package com.evviren.reversingdiabetes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Resource browser with three action bar tabs: Courses, Books and DVDs. The selected tab index is
 * kept in CommonToPackage.mResourceNavigationIndex, so it survives leaving and re-entering the
 * screen while the process lives.
 */
public class RdResourceActivity extends BaseRdOtherActivity {
	private ActionBar mActionBar;
	private static final String NAVIGATION_INDEX =
		    "com.evviren.reversingdiabetes.NAVIGATION_INDEX";
	
	/**
	 * One listener per tab, and each owns its fragment. The fragment is restored or created on first
	 * selection only; later switches detach and attach the same instance, so its list state is kept.
	 */
	public static class TabListener<T extends Fragment>
    implements ActionBar.TabListener {
	    private final Activity mActivity;
	    private final String mTag;
	    private final Class<T> mClass;
	    private Fragment mFragment;
	 
	    /** Constructor used each time a new tab is created.
	      * @param activity  The host Activity, used to instantiate the fragment
	      * @param tag  The identifier tag for the fragment
	      * @param clz  The fragment's Class, used to instantiate the fragment
	      */
	    public TabListener(Activity activity, String tag, Class<T> clz) {
	        mActivity = activity;
	        mTag = tag;
	        mClass = clz;
	        // After a rotation or restore, the FragmentManager already holds this tab's fragment.
	        mFragment = activity.getFragmentManager().findFragmentByTag(tag);
	    }
	 
	    /* The following are each of the ActionBar.TabListener callbacks */
	 
	    @Override
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // Check if the fragment is already initialized
	        if (mFragment == null) {
	            // If not, instantiate and add it to the activity
	            mFragment = Fragment.instantiate(mActivity, mClass.getName());
	            // The fragment is tagged with the tab name so the FragmentManager can find it by
	            // tag.
	            ft.add(R.id.frame_layout, mFragment, mTag);
	        } else {
	            // If it exists, simply attach it in order to show it
	            ft.attach(mFragment);
	        }
	    }
	 
	    @Override
	    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        if (mFragment != null) {
	            // Detach the fragment, because another one is being attached
	            ft.detach(mFragment);
	        }
	    }
	 
	    @Override
	    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // User selected the already selected tab. Usually do nothing.
	    }
	}
	
	/**
	 * Row position indexes sCoursesURLs directly, so sCoursesTitles and sCoursesURLs must have the
	 * same length and order.
	 */
	public static class CoursesFragment extends ListFragment {
		        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

        	Intent openResourcePage = new Intent(getActivity(), MainActivity.class);				            
        	// The same extra key is used by SettingsActivity when it rebuilds the parent intent.
        	openResourcePage.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, CommonToPackage.sCoursesURLs[position]);
            startActivity(openResourcePage);

        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        	ArrayAdapter<String> curListAdapter = 
        			new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, 
        					CommonToPackage.sCoursesTitles);
            
            setListAdapter(curListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        
    }
	
	/**
	 * Same rule as Courses: sBooksTitles and sBooksURLs must stay parallel.
	 */
	public static class BooksFragment extends ListFragment {
		
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

        	Intent openResourcePage = new Intent(getActivity(), MainActivity.class);				            
        	openResourcePage.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, CommonToPackage.sBooksURLs[position]);
            startActivity(openResourcePage);

        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        	ArrayAdapter<String> curListAdapter = 
        			new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, 
        					CommonToPackage.sBooksTitles);
            
            setListAdapter(curListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        
    }

	/**
	 * Same rule: sDVDsTitles and sDVDsURLs must stay parallel.
	 */
	public static class DVDsFragment extends ListFragment {
        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

        	Intent openResourcePage = new Intent(getActivity(), MainActivity.class);				            
        	openResourcePage.putExtra(CommonToPackage.URL_IN_INTENT_EXTRA, CommonToPackage.sDVDsURLs[position]);
            startActivity(openResourcePage);

        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        	ArrayAdapter<String> curListAdapter = 
        			new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, 
        					CommonToPackage.sDVDsTitles);
            
            setListAdapter(curListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// The index is written to both the static field and the bundle, so either a live process
		// or a restored one can reapply it.
		CommonToPackage.mResourceNavigationIndex = mActionBar.getSelectedNavigationIndex();
	    savedInstanceState.putInt(NAVIGATION_INDEX, CommonToPackage.mResourceNavigationIndex);
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	    super.onRestoreInstanceState(savedInstanceState);
	    // getInt returns 0 when the key is absent, which selects the first tab.
	    CommonToPackage.mResourceNavigationIndex = savedInstanceState.getInt(NAVIGATION_INDEX);
	    // Selecting a tab runs the TabListener callbacks, which detach the old fragment and attach
	    // or create the new one.
	    mActionBar.setSelectedNavigationItem(CommonToPackage.mResourceNavigationIndex);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so that onResume, in this or a later instance, can reselect the
        // same tab.
        CommonToPackage.mResourceNavigationIndex = mActionBar.getSelectedNavigationIndex();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        mDrawerList.setItemChecked(CommonToPackage.RESOURCES_LIST_POS, true);
        // Reapplied after super.onResume, overriding whatever tab was selected during onCreate.
        mActionBar.setSelectedNavigationItem(CommonToPackage.mResourceNavigationIndex);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_other, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	    // If the nav drawer is open, hide action items related to the content view
	    boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
	    menu.findItem(R.id.compose_id).setVisible(!drawerOpen);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        // The first addTab becomes the selected tab, so the Courses fragment is created here
	        // during onCreate.
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		        
		    // Add the tabs, specifying each tab's text and TabListener
		    actionBar.addTab(actionBar.newTab().setText("Courses").
		    		setTabListener(new TabListener<CoursesFragment>(this, "Courses", CoursesFragment.class)));
		    actionBar.addTab(actionBar.newTab().setText("Books").
		    		setTabListener(new TabListener<BooksFragment>(this, "Books", BooksFragment.class)));	    
		    actionBar.addTab(actionBar.newTab().setText("DVDs").
		    		setTabListener(new TabListener<DVDsFragment>(this, "DVDs", DVDsFragment.class)));
		    
		    // mActionBar is set only inside this block. The lifecycle methods above dereference it
		    // without a check.
		    mActionBar = actionBar;
		}	

		findViewById(R.id.frame_layout).setBackground(getResources().getDrawable(R.drawable.capsicum340x604));
		
		// The toast shows once per process: the flag is cleared right after it is shown.
		if(CommonToPackage.mShowTakesMoreTimeMsg)
		{
			Toast.makeText(this, R.string.may_take_more_time_1, Toast.LENGTH_LONG).show();
			CommonToPackage.mShowTakesMoreTimeMsg = false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean bRetVal = true;
		if (mDrawerToggle.onOptionsItemSelected(item))
			  return bRetVal;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.settings_id:{			
		            Intent openSettings = new Intent(this, SettingsActivity.class);				            
		            startActivity(openSettings);			
		        break;
		}
		case R.id.compose_id:{
			if (CommonToPackage.isConnectedToNetwork(this))
	  		  	{
	        		Intent iComposeEmail = new Intent(Intent.ACTION_SENDTO);
	        		iComposeEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        		iComposeEmail.setData(Uri.parse("mailto:"));
	        		
	        		iComposeEmail.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.reqInfoTO));
	        		iComposeEmail.putExtra(Intent.EXTRA_CC, getResources().getStringArray(R.array.reqInfoCC));
	        		iComposeEmail.putExtra(Intent.EXTRA_SUBJECT, "Reversing: ");
	        		iComposeEmail.putExtra(Intent.EXTRA_HTML_TEXT, "");
	        		
	        		try {
	        			startActivity(Intent.createChooser(iComposeEmail, "Request information"));
		  		  	} catch(ActivityNotFoundException anfe) {
		  		  		Toast.makeText(this, "There is no email client installed on this device.", Toast.LENGTH_LONG).show();
		  		  	}
	  		}
	  		else
	  		{
	  			DialogFragment connErrDF = new ConnErrorFragment();
	  			// Tag 6 distinguishes this dialog from those shown by the other screens.
	  			connErrDF.show(getFragmentManager(), "connErrorFragment6");
	  		}
			break;
		}
		default:
			bRetVal = super.onOptionsItemSelected(item);
		}

		return bRetVal;
	}
}
