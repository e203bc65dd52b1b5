/*
 * Offers the player a randomly created bribe sum with two buttons. Either button first sends an
 * intent to close the fragment and then may show a rewarded ad. The "need" button always shows the
 * ad, and on success it announces the bribe with a toast intent and credits it. The "not need"
 * button shows the ad only when game defaults enable it, and on success it only sends analytics.
 */
package com.torromex.rupee.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;

public class BribeFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = BribeFragment.class.getSimpleName();

    private View buttonNeed;
    private View buttonNotNeed;
    private Toast toastTakedBribe;
    private boolean adsNotSkipped;
    private People bribe;

    private TextView brideSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bribe, container, false);
        // A clickable root consumes touches, so taps do not reach views beneath the fragment.
        view.setClickable(true);
        buttonNeed = view.findViewById(R.id.button_need);
        buttonNeed.setOnClickListener(this);
        buttonNotNeed = view.findViewById(R.id.button_not_need);
        buttonNotNeed.setOnClickListener(this);
        brideSize = (TextView) view.findViewById(R.id.bride_size);

        // A new sum is created each time the view is built. It is kept for the ad callback, which
        // credits this same amount.
        bribe = Manager.getGameManager().createBribeSum();
        // Displays the formatted sum followed by the currency word from resources.
        brideSize.setText(String.format("%s %s", Common.coolPeopleStringWithFormat(bribe, "# "), getString(R.string.ruble)));
        return view;
    }

    @Override
    public void onClick(final View view) {
        // Closing comes first, so the fragment closes even for clicks that trigger no ad.
        closeFragment();

        if (view == buttonNeed || view == buttonNotNeed) {

            // When the setting is off, "not need" ends here with only the close.
            if (view == buttonNotNeed && !Manager.getGameDefaults().isBonusBribeFairAdsEnabled()) {
                return;
            }

            Manager.getAdsManager().showRewardedAd(new CancelableBlock<Void>() {
                @Override
                public void onSuccess(Void v) {
                    // Only the "need" button earns the bribe. The toast intent carries its value
                    // as a double under "bribe".
                    if (view == buttonNeed) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("bribe", bribe.getValue());
                        Common.sendIntent("ui_show_toast_after_bribe", bundle);
                        takeBribe();
                    }
                    // Analytics are sent after any successful ad, from either button.
                    Manager.getAnalyticsManager().sendAdsViewFromBribe();
                }

                @Override
                public void onCancel() { }

                @Override
                public void onFail(Exception reason) { }
            });
        }
    }

    private void closeFragment() {
        Common.sendIntent("ui_close_fragment_bribe");
    }


    private void takeBribe() {
        // Crediting is skipped if no sum was ever created.
        if (bribe != null) {
            Manager.getGameManager().takeBribeBonus(bribe);
        }
    }
}
