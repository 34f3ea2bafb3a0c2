package com.garnolia.yourtiming;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Lists the converter engines in their order, each row with a button that tests it.
 */
class ConvertersDialog {
    ConvertersDialog(Activity activity) {
        // With no click listener, tapping a row does nothing; only the test button inside each row
        // acts.
        new AlertDialog.Builder(activity)
                .setTitle(AppConstants.str_converters)
                .setAdapter(new ConverterListAdapter(activity, activity), null)
                .setPositiveButton(activity.getString(android.R.string.ok), null)
                .show();
    }
}
