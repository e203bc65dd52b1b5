/*
 * Shows a tutorial page built on the shared layout for pages 3 and 4, with this page's title. The
 * per-second block is hidden, which leaves the total-people part of the city summary in view.
 * While the fragment is started, the summary widget shows the local city from the game state and
 * updates live.
 */
package com.torromex.rupee.controller.fragments.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.fragments.BaseFragment;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Manager;

public class TutorialFragment3 extends BaseFragment
{
    private CityGeneralInfo generalInfo;
    private ViewGroup perSecondLayout;
    private TextView textTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.tutorial_fragment_3_4, container, false);

        generalInfo = inflatedView.findViewById(R.id.city_general_info);

        perSecondLayout = inflatedView.findViewById(R.id.peoples_per_second_layout);
        // INVISIBLE keeps the block's space in the layout, so the rest stays where it is on page
        // 4.
        perSecondLayout.setVisibility(View.INVISIBLE);

        textTitle = inflatedView.findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.help_3_title));

        return inflatedView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The city is looked up again on each start, so the widget shows the local city as the
        // game state holds it then.
        generalInfo.setCity(Manager.getGameState().getLocalCity());
        generalInfo.resumeUpdates();
    }

    @Override
    public void onStop()
    {
        // Guards the case where onStop runs without a view having been created, as the field is
        // set only in onCreateView.
        if (generalInfo != null)
        {
            generalInfo.stopUpdates();
        }

        super.onStop();
    }
}
