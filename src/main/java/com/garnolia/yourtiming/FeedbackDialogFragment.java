/*
 * Shows a feedback form whose texts all come from string resources decoded by AesCryptoHelper.
 * Submit starts SendFeedbackTask with this fragment as its TaskCallback. preExecute shows a
 * progress dialog that cannot be cancelled. postExecute closes it, shows a success or failure
 * alert depending on whether the reply matches an expected string, and then closes the form.
 * mDialog links the two callbacks, so preExecute must run before postExecute.
 */
package com.garnolia.yourtiming;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackDialogFragment extends DialogFragment implements TaskCallback {
    /**
     * Set in onCreateView; the click listeners and both callbacks read it, so they depend on the
     * view having been created.
     */
    private Context mContext;

    /**
     * Created by preExecute and dismissed by postExecute.
     */
    private AlertDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.ctcfpqza, container, false);

        TextView textView_FeedbackTitle = view.findViewById(R.id.kYKREgcRkfNBLz);
        textView_FeedbackTitle.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gyORfPpaeSX)));

        TextView textView_optionalEmail = view.findViewById(R.id.xLITAHOfErt);
        textView_optionalEmail.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.iXatkJxCr)));

        TextView textView_feedbackMsg = view.findViewById(R.id.yZhkapyBSqq);
        textView_feedbackMsg.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FSCizVlcMLb)));

        final RadioButton radioBug = view.findViewById(R.id.fYLkVIJJhCWy);
        radioBug.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dNInIvGWthDDz)));

        final RadioButton radioSuggestion = view.findViewById(R.id.DGTzWOJm);
        radioSuggestion.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HXPZQkCsUKt)));

        Button cancel = view.findViewById(R.id.hABPmSPBUvCFyO);
        cancel.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HyMDmAhQNS)));

        Button submit = view.findViewById(R.id.WIwDaoHIfBDooyT);
        submit.setText(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FKChBkGvzhixnt)));

        final EditText textContact = view.findViewById(R.id.OAiCWURENNPyXn);
        textContact.setHint(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.LeKElYHxpuTrcI)));
        textContact.requestFocus();

        final EditText text = view.findViewById(R.id.wCATMlxVga);
        text.setHint(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.kJPqcNZp)));

        // Window features must be requested before the dialog's content is set, which is still the
        // case during onCreateView.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = text.getText().toString();
                // Messages of 0 to 2 characters are rejected with a toast: "ok" is refused and
                // "bug" is sent. Whitespace counts toward the length.
                if(str.length()<=2){
                    Toast.makeText(mContext, AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rywuXCrZE)), Toast.LENGTH_SHORT).show();
                }else{
                    // The argument order (type, text, contact) matches what doInBackground reads.
                    // The type is "2" only when suggestion is checked, so an unchecked pair sends
                    // "1".
                    new SendFeedbackTask(mContext, FeedbackDialogFragment.this).execute(radioSuggestion.isChecked() ? String.valueOf(2) : String.valueOf(1), text.getText().toString(), textContact.getText().toString());
                }
            }
        });

        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void preExecute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HNeBmibMrBZ)));

        // Keeps the user from closing the progress dialog while the request runs; only postExecute
        // dismisses it.
        builder.setCancelable(false);

        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    public void postExecute(Object object) {
        // A null reply is not a String, so this block is skipped and both the progress dialog and
        // the form stay open.
        if(object instanceof String){
            String result = (String) object;
            // The reply is trimmed and compared case-insensitively with the decoded expected
            // value; any other string takes the failure branch.
            if(result.trim().equalsIgnoreCase(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.fwPKPiEtCv)).trim())){
                mDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.MuJzekUYq)));
                builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.SOjFvIlub)));
                // A null listener means the button just closes the alert.
                builder.setPositiveButton(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KYocUGDOceEw)), null);
                builder.create().show();

            } else {
                mDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.LDgybAwndcpAAt)));
                builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gbzTbAILnEYUo)));
                builder.setPositiveButton(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KYocUGDOceEw)), null);
                builder.create().show();
            }
            // Closes the form after either alert has been shown.
            dismiss();
        }
    }
}
