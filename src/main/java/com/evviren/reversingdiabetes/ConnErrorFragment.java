/*
 * Builds a one-button alert dialog from the connection-error title and message strings. The tests
 * find it under tags such as connErrorFragment2 to connErrorFragment5, depending on which action
 * failed.
 */
package com.evviren.reversingdiabetes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog shown when an action needs a network connection and there is none.
 */
public class ConnErrorFragment extends DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the hosting activity as context, so it works only while the fragment is attached.
        AlertDialog.Builder cefBuilder = new AlertDialog.Builder(getActivity());
        // The button only dismisses the dialog.
        cefBuilder.setTitle(R.string.conn_error_title)
               .setMessage(R.string.conn_error_msg)
               .setPositiveButton(android.R.string.ok, null);
        return cefBuilder.create();
    }
}
