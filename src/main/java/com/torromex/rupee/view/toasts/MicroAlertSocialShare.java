/*
 * Builds a long toast that reports whether a social share succeeded, using only the outcome and
 * star count given to the constructor, not an attached MicroAlert.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.rupee.R;

/**
 * This microAlerts is used for showing that sharing social network succeeded or failed
 */

public class MicroAlertSocialShare extends MicroAlertToast {

    private int addStarsCount;
    private boolean success;

    public MicroAlertSocialShare(Context context, boolean success, int addStarsCount) {
        super(context);
        this.success = success;
        this.addStarsCount = addStarsCount;
    }

    @Override
    public Toast generateMicroAlert() {
        String message;
        if(success) {
            message = getContext().getResources().getString(R.string.sharing_success);
            // Only a positive count adds the stars string, formatted with the count and appended
            // directly to the success text. For example, 3 adds the stars message filled with 3,
            // while 0 leaves the plain success text; the failure message ignores the count.
            if(addStarsCount > 0) {
                message += getContext().getResources().getString(R.string.sharing_success_stars_count, addStarsCount);
            }
        } else {
            message = getContext().getResources().getString(R.string.sharing_fail);
        }

        return Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
    }

}
