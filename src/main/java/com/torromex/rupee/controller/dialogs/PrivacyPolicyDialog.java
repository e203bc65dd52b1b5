/*
 * Shows a dialog with privacy-policy and terms links that cannot be dismissed by back or an
 * outside touch. Its single button forwards the click to an optional listener and then closes the
 * dialog. withCallback builds the dialog, sets the listener and shows it. The overridden show
 * commits the add transaction while allowing state loss, and it logs an IllegalStateException
 * instead of throwing it.
 */
package com.torromex.rupee.controller.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torromex.rupee.R;

public class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = PrivacyPolicyDialog.class.getSimpleName();
    private View.OnClickListener listener;

    /**
     * Entry point: marks the fragment non-cancelable before it is shown and tags it with the class
     * name.
     */
    public static void withCallback(FragmentManager fm, View.OnClickListener listener) {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.setCancelable(false);
        dialog.setOnClickListener(listener);
        dialog.show(fm, PrivacyPolicyDialog.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy_policy, container);
        // The string resources are parsed as HTML into spans, and LinkMovementMethod lets their
        // links react to taps.
        Spanned privacyUrl = Html.fromHtml(getString(R.string.privacy_url));
        TextView tvPrivacy = (TextView)view.findViewById(R.id.privacyView);
        tvPrivacy.setText(privacyUrl);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        Spanned termsUrl = Html.fromHtml(getString(R.string.terms_url));
        TextView tvTerms = (TextView)view.findViewById(R.id.termsView);
        tvTerms.setText(termsUrl);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = (Button)view.findViewById(R.id.button);
        button.setOnClickListener(this);
        // The same flags are set on the underlying dialog so that outside touches cannot close it
        // either.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener, when set, runs before dismissal, so it still sees the dialog attached.
        if (listener != null)
            listener.onClick(v);
        dismiss();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, at the cost of losing it on restore.
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // If the transaction throws IllegalStateException, the dialog is simply not shown and
            // the error goes to the debug log.
            Log.d(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }
}
