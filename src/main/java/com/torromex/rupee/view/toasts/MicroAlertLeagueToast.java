/*
 * Builds a long toast that shows the fixed league-changed string and ignores the attached
 * MicroAlert, so every league alert reads the same.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.rupee.R;

public class MicroAlertLeagueToast extends MicroAlertToast {

    public MicroAlertLeagueToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        return Toast.makeText(getContext(),
                getContext().getString(R.string.microalert_league_changed),
                Toast.LENGTH_LONG);
    }
}
