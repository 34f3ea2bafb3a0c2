/*
 * Builds one alert dialog whose title, message and button label come from resource strings run
 * through AesCryptoHelper.decryptedstr. The same decrypted string serves as both the title and the
 * key of the intent extra that holds the message.
 */
package com.garnolia.yourtiming;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the message passed in the intent as a dialog and finishes when it is dismissed.
 */
public class ErrorDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sVNeMzPDYbVc)));
        builder.setMessage(getIntent().getStringExtra(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sVNeMzPDYbVc))));
        // A null click listener means the button only dismisses the dialog, which then reaches the
        // dismiss listener below.
        builder.setPositiveButton(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KYocUGDOceEw)), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing here closes the activity on any dismissal, whether from the button,
                // back or a touch outside, so no empty activity stays on screen.
                finish();
            }
        });
        builder.create().show();
    }
}
