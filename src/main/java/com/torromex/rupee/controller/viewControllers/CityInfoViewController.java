/*
 * Hosts the city header panel: an embedded CityGeneralInfo, a statistics button with an unread
 * badge, a close button and a shield timer. resumeUpdates and stopUpdates subscribe and
 * unsubscribe this view's news receiver and the embedded panel together. The badge count is built
 * from the meta state's unread news plus extra reward entries. Tapping the statistics button plays
 * a tap sound and asks the listener to show stats.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.City;
import com.torromex.sound.SoundPlayer;

public class CityInfoViewController extends RelativeLayout
{
	private static final String TAG = CityInfoViewController.class.getSimpleName();

	private CityGeneralInfo cityGeneralInfo;

	private CityInfoViewControllerListener listener;

	public CityInfoViewControllerListener getListener()
	{
		return listener;
	}

	public void setListener(CityInfoViewControllerListener listener)
	{
		this.listener = listener;
	}

	private View statisticButton;
	private View notificatorContainer;
	private TextView notificatorTextView;
	private View shieldContainer;
	private TextView shieldTimerTextView;
	private View buttonContainer;

	private View closeButton;

	private BroadcastReceiver mAllMessagesBroadcastReciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			String action = _intent.getAction();
			if (action.equals("news_count_changed"))
				updateNotificatorStatus();
		}
	};

	public CityInfoViewController(Context context)
	{
		this(context, null);
	}

	public CityInfoViewController(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CityInfoViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The sound is loaded here so the tap in statisticButtonListener can play it; the editor
		// preview skips this.
		if (isInEditMode())
			return;

		SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (isInEditMode())
			return;

		statisticButton = findViewById(R.id.layout_city_info_panel_statistic_button);
		notificatorContainer = findViewById(R.id.layout_city_info_notificator_container);
		notificatorTextView = (TextView)findViewById(R.id.layout_city_info_notificator_text);

		shieldContainer = findViewById(R.id.layout_city_info_shield_container);
		shieldTimerTextView = (TextView)findViewById(R.id.layout_city_info_shield_timer_text_view);

		buttonContainer = findViewById(R.id.layout_city_info_panel_button_container);
		closeButton = findViewById(R.id.layout_city_info_close_button);

		cityGeneralInfo = (CityGeneralInfo)findViewById(R.id.city_general_info);

		// Sets the initial badge state before any news broadcast arrives.
		updateNotificatorStatus();
		statisticButton.setOnClickListener(statisticButtonListener);
	}

	private int getMenuButtonVisibility()
	{
		return statisticButton.getVisibility();
	}

	public void setMenuButtonVisibility(int visibility)
	{
		buttonContainer.setVisibility(visibility);
	}

	private boolean helpEnabled = true;

	public void setHelpEnabled(boolean helpEnabled)
	{
		this.helpEnabled = helpEnabled;
	}

	public boolean isHelpEnabled()
	{
		return helpEnabled;
	}

	public View getCloseButton()
	{
		return closeButton;
	}

	public void resumeUpdates()
	{
		Common.subscribeToIntent("news_count_changed", mAllMessagesBroadcastReciever);
		cityGeneralInfo.resumeUpdates();
	}

	public void stopUpdates()
	{
		Common.unsubcribeFromIntent(mAllMessagesBroadcastReciever);
		cityGeneralInfo.stopUpdates();
	}

	private OnClickListener statisticButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
			// With no listener set, the tap only plays the sound.
			if (listener != null)
				listener.showStatsRequest();
		}
	};

	public void setCity(City city)
	{
		cityGeneralInfo.setCity(city);
		updateNotificatorStatus();
	}

	private void updateNotificatorStatus()
	{
		int newsCount = Manager.getMetaState().getUnreadNewsCount();
		// A claimable crystal reward adds one to the count only if the league crystal reward is
		// above zero.
		if (Manager.getMetaState().isCanTakeCrystalReward()) //HACK: +1 inscrease for crystal reward
		{
			if (Manager.getMetaState().getLeagueCrystalsReward() > 0)
				newsCount++;
		}
		if (Manager.getMetaState().isCanTakeGoldReward()) //HACK: +1 inscrease for gold reward
		{
			// A claimable gold reward adds one only when the player's league is below the gold
			// reward minimum and the last gold-reward recalc value is nonzero.
			if (Manager.getMetaState().getPlayerLeague() < Manager.getGameDefaults().getGoldRewardMinimumLeague() && Manager.getMetaState().getLastLeagueRecalcGoldRewardGet() != 0)
				newsCount++;
		}

		if (newsCount > 0)
		{
			notificatorContainer.setVisibility(View.VISIBLE);
			statisticButton.setBackgroundResource(R.drawable.navigation_button_list_notification);
			// The badge shows digits up to 9, so 3 unread news plus a crystal reward show 4, while
			// 10 or more shows an exclamation mark.
			if (newsCount > 9)
				notificatorTextView.setText("!");
			else
				notificatorTextView.setText(Integer.toString(newsCount));
		}
		else
		{
			notificatorContainer.setVisibility(View.INVISIBLE);
			statisticButton.setBackgroundResource(R.drawable.navigation_button_list);
		}
	}

	public void updateShield()
	{
		shieldContainer.setVisibility(Manager.getGameState().getTimeToRevokeShield() > 100 ? View.VISIBLE : View.INVISIBLE);

		// The cast applies before the division, so the remaining time is truncated to int and then
		// to whole seconds; a negative result leaves the previous text.
		int seconds = (int)Manager.getGameState().getTimeToRevokeShield() / 1000;

		if (seconds < 0)
			return;

		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = (seconds % 60);

		String timeString;
		// Under an hour the text is minutes and seconds, otherwise hours and minutes: 3725 seconds
		// gives 1:02, and 125 seconds gives 2:05.
		if (h > 0)
			timeString = String.format("%d:%02d", h, m);
		else
			timeString = String.format("%d:%02d", m, s);

		// Equal text is not set again, which happens often in the hours format, where the text
		// changes only once a minute.
		if (shieldTimerTextView.getText().toString().equals(timeString))
			return;

		shieldTimerTextView.setText(timeString);
	}

	public interface CityInfoViewControllerListener
	{
		void showStatsRequest();
	}
}
