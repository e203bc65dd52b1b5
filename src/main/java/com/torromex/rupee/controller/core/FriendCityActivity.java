/*
 * Screen that shows the selected friend's city. It fills the info panel and the city view from
 * Manager's selected friend, hides the menu button and shows the friend's nick. The attack
 * listener plays a tap sound and finishes with RESULT_OK. Every lifecycle override checks
 * isApplicationWorkNormally first, because after a failed check the base class has already
 * restarted the app and no views were set up.
 */
package com.torromex.rupee.controller.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.CityInfoViewController;
import com.torromex.rupee.controller.viewControllers.CityViewController;
import com.torromex.rupee.model.Manager;
import com.torromex.sound.SoundPlayer;

public class FriendCityActivity extends ClickerCoreActivity {

    private CityInfoViewController cityInfoViewController;

    private CityViewController cityViewController;
    private TextView friendNameTextView;


    /**
     * Sets RESULT_OK with no data intent and closes the screen.
     */
    private View.OnClickListener attackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already sent the user to the loader; returning here avoids reading
        // Manager state that is not ready.
        if (!isApplicationWorkNormally()) {
            return;
        }

        // Loads the tap sound before the attack listener can play it.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
        setContentView(R.layout.activity_city_friend);

        cityInfoViewController = findViewById(R.id.city_info_panel);
        // Both controllers read the city from the same selected friend, so the selection must be
        // set before this activity starts.
        cityInfoViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

        cityViewController = findViewById(R.id.layout_city_controller);
        cityViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        friendNameTextView = findViewById(R.id.activity_city_friend_name);
        friendNameTextView.setText(Manager.getGameState().getSelectedFriend().getNick());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isApplicationWorkNormally()) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isApplicationWorkNormally()) {
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isApplicationWorkNormally()) {
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isApplicationWorkNormally()) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isApplicationWorkNormally()) {
            return;
        }
        // Needs the guard above, because cityViewController stays null when onCreate returned
        // early.
        cityViewController.onDestroy();
    }
}
