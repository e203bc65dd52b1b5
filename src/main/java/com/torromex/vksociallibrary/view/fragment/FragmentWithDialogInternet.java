package com.torromex.vksociallibrary.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.torromex.vksociallibrary.R;

/**
 * A screen that loads from VK. When a load fails it offers one "no connection" dialog whose retry
 * calls reload().
 */
public abstract class FragmentWithDialogInternet extends Fragment {

    private AlertDialog dialogInternet;

    public abstract void reload();

    /**
     * Several failing rows may call this at once; only one dialog is shown.
     */
    public void processProblemInternet() {
        if (!isAdded() || (dialogInternet != null && dialogInternet.isShowing())) {
            return;
        }
        dialogInternet = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.vk_no_internet)
                .setPositiveButton(R.string.vk_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onStop() {
        if (dialogInternet != null) {
            dialogInternet.dismiss();
        }
        super.onStop();
    }
}
