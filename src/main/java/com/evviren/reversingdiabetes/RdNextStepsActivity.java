/*
 * Shows a list of four next-step actions over a background image and routes each tap to settings,
 * an email chooser or the resource list. onCreate sets up the up button and places a new
 * RdNextStepsFragment in frame_layout. The fragment fills both text rows of each item from two
 * parallel arrays by position. The activity's own menu offers settings and the same email flow,
 * using the drawer fields mDrawerList, mDrawerLayout and mDrawerToggle inherited from
 * BaseRdOtherActivity. Email is composed only when CommonToPackage reports a network connection;
 * otherwise a ConnErrorFragment dialog is shown.
 */
package com.evviren.reversingdiabetes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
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
import android.widget.TextView;
import android.widget.Toast;

public class RdNextStepsActivity extends BaseRdOtherActivity {
	/**
	 * Set in onCreate to the list fragment placed in frame_layout.
	 */
	private RdNextStepsFragment rdNextStepsFragment;
	
	/**
	 * Each row is titled from sText1 and described by sText2 at the same index, so both arrays
	 * must keep the same length and order, and the positions in onListItemClick's switch depend on
	 * that order too.
	 */
	public static class RdNextStepsFragment extends ListFragment {
		String[] sText1 = {"Attend an event", "Subscribe to mailing list", 
							"Request information", "Explore"};
	    /**
	     * Row descriptions; entry i here belongs to title i in sText1.
	     */
	    String[] sText2 = {"Enable notification. Receive information on upcoming events at SHARAN (at most one or two notifications in a month).",
				"Receive relevant news and updates from SHARAN (at most one or two emails in a month).",
				"Have a query?\nLooking forward to taking the first step?\nOur experts may be able to provide quick support.",
				"Wish to explore on your own?\nResources from pioneers in disease reversal (without medicines/surgery) will empower you to make the right choices."};

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

        	Activity activity = getActivity();
        	
        	// Positions follow sText1: 0 and 1 both open SettingsActivity, 2 composes an email,
        	// and any other position, here only 3, opens the resource list.
        	switch(position) {
        		case 0:/*Attend an event*/{
        			Intent iStartActivity = new Intent(activity, SettingsActivity.class);				            
		            startActivity(iStartActivity);

        			break;
        		}
        		case 1:/*Subscribe to mailing list*/{
        			Intent iStartActivity = new Intent(activity, SettingsActivity.class);				            
		            startActivity(iStartActivity);

        			break;
        		}
        		case 2:/*Request information*/{
        			// Checked before composing, so no chooser appears while offline; the error
        			// dialog in the else branch is shown instead.
        			if (CommonToPackage.isConnectedToNetwork(activity))
        			{
		      		  	Intent iComposeEmail = new Intent(Intent.ACTION_SENDTO);
		      		  	// When the task is later reset from the launcher, the email app's screen
		      		  	// is cleared from this task rather than brought back.
		      		  	iComposeEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		      		  	// A bare mailto: URI makes ACTION_SENDTO match only apps that handle
		      		  	// mailto; the recipients come from the extras below.
		      		  	iComposeEmail.setData(Uri.parse("mailto:"));
		      		  	
		      		  	iComposeEmail.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.reqInfoTO));
		      		  	iComposeEmail.putExtra(Intent.EXTRA_CC, getResources().getStringArray(R.array.reqInfoCC));
		      		  	iComposeEmail.putExtra(Intent.EXTRA_SUBJECT, "Reversing: ");
		      		  	iComposeEmail.putExtra(Intent.EXTRA_HTML_TEXT, "");
		      		  	// The chooser lets the user pick an email app each time; if no app can
		      		  	// handle the intent, the exception is caught and a toast explains it
		      		  	// instead of crashing.
		      		  	try {
		      		  		startActivity(Intent.createChooser(iComposeEmail, "Request information"));
		      		  	} catch(ActivityNotFoundException anfe) {
		      		  		Toast.makeText(activity, "There is no email client installed on this device.", Toast.LENGTH_LONG).show();
		      		  	}
        			}
		      		else
		      		{
		      			DialogFragment connErrDF = new ConnErrorFragment();
		    			// The tag names this dialog in the fragment manager; the compose menu item
		    			// in this activity uses a different tag.
		    			connErrDF.show(getFragmentManager(), "connErrorFragment4");
		      		}
        			break;
        		}
        		default:{
        			// Reached for position 3, the last of the four rows.
        			CommonToPackage.viewResources(activity, RdResourceActivity.class);
        			break;
        		}
        	}
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        	// The row layout must contain both text1 and text2 views, since getView looks up each
        	// of them.
        	ArrayAdapter<String> curListAdapter = 
        			new ArrayAdapter<String>(getActivity(), R.layout.activity_nextstepslist, android.R.id.text1, sText1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView inflates or reuses the row and fills only text1, the single
                    // view id given to the adapter, so text2 has to be set here from sText2.
                    View view = super.getView(position, convertView, parent);
                    TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                    text1.setText(sText1[position]);
                    text2.setText(sText2[position]);
                    return view;
                }
            };
            // The adapter is stored before the list view exists; super.onCreateView then builds
            // the ListFragment's standard list, which shows it.
            setListAdapter(curListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActionBar returns null when the theme has no action bar, so the up button is set only
		// when one exists.
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
		}

		// The background goes on the container that holds the fragment, so it shows behind the
		// list.
		findViewById(R.id.frame_layout).setBackground(getResources().getDrawable(R.drawable.peas396x726));
		
		rdNextStepsFragment = new RdNextStepsFragment();
		// replace swaps out any fragment already in frame_layout, and a new fragment is made on
		// every onCreate, including after a configuration change.
		getFragmentManager().beginTransaction().replace(R.id.frame_layout, rdNextStepsFragment).commit();
	}

	@Override
    public void onResume() {
        super.onResume();
        // Highlights this screen's entry in the navigation drawer each time the activity comes
        // back to the front.
        mDrawerList.setItemChecked(CommonToPackage.TAKE_THE_NEXT_STEP_POS, true);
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
	    // The compose item is hidden while the drawer is open and shown again once it is closed.
	    menu.findItem(R.id.compose_id).setVisible(!drawerOpen);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean bRetVal = true;
		// The drawer toggle sees the tap first; if it handles it, the switch below is skipped and
		// true is returned.
		if (mDrawerToggle.onOptionsItemSelected(item))
			  return bRetVal;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared in the manifest and finishes this one.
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
	  			// A tag distinct from the list click's dialog, used when the error comes from the
	  			// menu.
	  			connErrDF.show(getFragmentManager(), "connErrorFragment5");
	  		}
			break;
		}
		default:
			// Unhandled items go to the superclass, whose result is returned.
			bRetVal = super.onOptionsItemSelected(item);
		}

		return bRetVal;
	}
}
