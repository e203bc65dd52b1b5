/*
 * Builds a long toast that shows the fixed building-complete string and never reads the attached
 * MicroAlert, so every such alert shows identical text.
 */
package com.torromex.rupee.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.rupee.R;

public class MicroAlertBuildingCompleteToast extends MicroAlertToast {
    public MicroAlertBuildingCompleteToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        return Toast.makeText(getContext(),
                getContext().getString(R.string.building_complete_micro_alert),
                Toast.LENGTH_LONG);
    }

}
