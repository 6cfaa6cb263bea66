/*
 * Builds a dialog offering to retry loading the resource list. "Try later" only closes the dialog.
 * "Retry now" passes the host activity to CommonToPackage.viewResources with RdResourceActivity as
 * the target, the same call the next-steps list makes for its last row.
 */
package com.evviren.reversingdiabetes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ResourceListDownloadingRetryFragment extends
		DialogFragment 
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder rldrfBuilder = new AlertDialog.Builder(getActivity());
        rldrfBuilder.setTitle(R.string.resource_list_downloading_retry_title)
               .setMessage(R.string.resource_list_downloading_retry_msg)
               .setNegativeButton("Try later", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               })
               .setPositiveButton("Retry now", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // getActivity is read at tap time, so the dialog must still be attached to
                	   // its activity when the button is pressed.
                	   CommonToPackage.viewResources(getActivity(), RdResourceActivity.class);
                   }
               });
        // Create the AlertDialog object and return it
        return rldrfBuilder.create();
    }
}
