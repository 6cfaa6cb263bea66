/*
 * Builds a one-button alert dialog saying the resource list cannot be shown yet. The tests show it
 * under the tag resourceListUnavailableErrorFragment1 when viewResources is called offline, with
 * FetchResourcesReceiver left enabled.
 */
package com.evviren.reversingdiabetes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog shown when the resource list is not loaded and there is no network connection. The list
 * is fetched by FetchResourcesReceiver once a connection is back.
 */
public class ResourceListUnavailableErrorFragment extends DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder takes the hosting activity as context, so the dialog exists only while the
        // fragment is attached.
        AlertDialog.Builder rluefBuilder = new AlertDialog.Builder(getActivity());
        // The button only dismisses the dialog.
        rluefBuilder.setTitle(R.string.resource_list_unavailable_title)
               .setMessage(R.string.resource_list_unavailable_msg)
               .setPositiveButton(android.R.string.ok, null);
        return rluefBuilder.create();
    }
}
