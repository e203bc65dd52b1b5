/*
 * Shows the same shared layout as page 3 with the other block hidden: the total-people block goes,
 * and the per-second part of the city summary stays. The page sets its own title. Between onStart
 * and onStop the summary widget is bound to the local city from the game state and updates live.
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

public class TutorialFragment4 extends BaseFragment
{
    private CityGeneralInfo generalInfo;
    private ViewGroup totalPeopleLayout;
    private TextView textTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.tutorial_fragment_3_4, container, false);

        generalInfo = inflatedView.findViewById(R.id.city_general_info);

        totalPeopleLayout = inflatedView.findViewById(R.id.total_peoples_layout);
        // INVISIBLE rather than GONE keeps the layout's spacing identical to page 3, where the
        // other block is hidden.
        totalPeopleLayout.setVisibility(View.INVISIBLE);

        textTitle = inflatedView.findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.help_4_title));

        return inflatedView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reads the local city fresh each time the fragment starts, so it never shows a city bound
        // on an earlier start.
        generalInfo.setCity(Manager.getGameState().getLocalCity());
        generalInfo.resumeUpdates();
    }

    @Override
    public void onStop()
    {
        // The field stays null until onCreateView has run, so this check lets onStop run safely
        // without a view.
        if (generalInfo != null)
        {
            generalInfo.stopUpdates();
        }

        super.onStop();
    }
}
