/*
 * Preference holding a notification on/off flag stored under listPref3Key; each positive close of
 * its dialog flips and persists the flag. Unlike the mailing-list preference, it sets no summary
 * or dialog text. The flag is static, so all instances share the last value read or written.
 */
package com.evviren.reversingdiabetes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class NotificationDialogPreference extends DialogPreference {

    private final Context mContext;
    private static boolean mIsNotificationEnabled = false;

    public NotificationDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mIsNotificationEnabled = dsp.getBoolean(mContext.getString(R.string.listPref3Key), false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        return typedArray.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring reads the persisted value with false as fallback; otherwise the XML default is
        // written back.
        if (restorePersistedValue) {
            mIsNotificationEnabled = getPersistedBoolean(false);
        } else {
            mIsNotificationEnabled = (Boolean)defaultValue;
            persistBoolean(mIsNotificationEnabled);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative close or a dismissal changes nothing.
        if (positiveResult) {
            mIsNotificationEnabled = !mIsNotificationEnabled;
            persistBoolean(mIsNotificationEnabled);
        }
    }
}
