/*
 * Preference whose dialog toggles a mailing-list subscription flag. Confirming the dialog while
 * online flips and persists the flag, then opens an email chooser with a Subscribe or Unsubscribe
 * subject; if no email app exists, the flip is undone. The summary, dialog title and message are
 * always set from the stored flag through onSetInitialValue, so the dialog always offers the
 * opposite action.
 */
package com.evviren.reversingdiabetes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

public class MailingListDialogPreference extends DialogPreference {

    private final Context mContext;
    /**
     * Static, so every instance shares one value. Each constructor overwrites it with the value
     * stored under listPref2Key, defaulting to false.
     */
    private static boolean mIsSubscriptionEnabled = false;

    public MailingListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mIsSubscriptionEnabled = dsp.getBoolean(mContext.getString(R.string.listPref2Key), false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // Reads the default value attribute as a boolean; a missing value gives false.
        return typedArray.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the persisted boolean wins; otherwise the default from the XML is
        // written back through persistBoolean.
        if (restorePersistedValue) {
            mIsSubscriptionEnabled = getPersistedBoolean(false);
        } else {
            mIsSubscriptionEnabled = (Boolean)defaultValue;
            persistBoolean(mIsSubscriptionEnabled);
        }
        // Example: a stored true shows the "Yes" summary and the "Not" dialog title and message,
        // so the dialog offers to unsubscribe.
        if (mIsSubscriptionEnabled) {
            setSummary(R.string.listPref2SummaryYes);
            setDialogTitle(R.string.listPref2DialogTitleNot);
            setDialogMessage(R.string.listPref2DialogMessageNot);
        } else {
            setSummary(R.string.listPref2SummaryNot);
            setDialogTitle(R.string.listPref2DialogTitleYes);
            setDialogMessage(R.string.listPref2DialogMessageYes);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Only a positive close acts. Offline, a ConnErrorFragment is shown and the flag is
            // untouched; the cast requires the preference to have been built with an Activity
            // context.
            if (CommonToPackage.isConnectedToNetwork(mContext)) {
                changeSubscriptionState();
            } else {
                Activity activity = (Activity)mContext;
                ConnErrorFragment fragment = new ConnErrorFragment();
                fragment.show(activity.getFragmentManager(), "connErrorFragment1");
            }
        }
    }

    void changeSubscriptionState() {
        // The flag is flipped and persisted before the chooser opens, so the subject matches the
        // new state: false becoming true gives "Subscribe".
        mIsSubscriptionEnabled = !mIsSubscriptionEnabled;
        persistBoolean(mIsSubscriptionEnabled);

        String sSubscribe;
        if (mIsSubscriptionEnabled) {
            sSubscribe = "Subscribe";
        } else {
            sSubscribe = "Unsubscribe";
        }

        Intent iComposeEmail = new Intent(Intent.ACTION_SENDTO);
        iComposeEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        iComposeEmail.setData(Uri.parse("mailto:"));
        iComposeEmail.putExtra(Intent.EXTRA_EMAIL, mContext.getResources().getStringArray(R.array.reqInfoTO)); // recipients
        iComposeEmail.putExtra(Intent.EXTRA_CC, mContext.getResources().getStringArray(R.array.reqInfoCC));
        iComposeEmail.putExtra(Intent.EXTRA_SUBJECT, sSubscribe);
        iComposeEmail.putExtra(Intent.EXTRA_TEXT, "Please click the Send button...");
        iComposeEmail.putExtra(Intent.EXTRA_HTML_TEXT, "<html><body>Please click the <em>Send</em> button...</body><html>");
        try {
            mContext.startActivity(Intent.createChooser(iComposeEmail, sSubscribe).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Set only when the chooser was actually started.
            CommonToPackage.mDisplayAllowAFewDays = true;
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mContext, "There is no email client installed on this device.", Toast.LENGTH_LONG).show();
            // No email was sent, so the subscription state stays as it was.
            mIsSubscriptionEnabled = !mIsSubscriptionEnabled;
            persistBoolean(mIsSubscriptionEnabled);
        }
        // Re-reads the stored state, so the summary and the dialog show it and offer the opposite.
        onSetInitialValue(true, null);
    }
}
