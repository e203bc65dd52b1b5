/*
 * Shows a city's totals in a panel: total people, people per second, a star count, and a
 * bonus-dependent tint and star icon for the per-second row. Values come from the City passed to
 * setCity and from the game state's bonus flags. resumeUpdates subscribes one receiver to four UI
 * broadcast actions and refreshes everything, and stopUpdates unsubscribes it. The city-based
 * updates do nothing until a city is set.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.City;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CityGeneralInfo extends LinearLayout
{
	private TextView createdRupees;
	/**
	 * Formats star counts with the default locale, except that init replaces the grouping
	 * separator with a space.
	 */
	private DecimalFormat decimalFormater = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
	private TextView growth;
	private TextView mCrystalTextView;
	private LinearLayout peoplesPerSecondLayout;

	/**
	 * Id of the star drawable currently shown; it starts at 0, which no branch picks, so the first
	 * bonus update always sets an image.
	 */
	private int starDrawableId;

	private City city;

	private BroadcastReceiver mAllMessagesBroadcastReciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			String action = _intent.getAction();
			// Each broadcast action refreshes only its own field; unknown actions are ignored.
			switch (action)
			{
			case "ui_people_total_updated":
				updateTotalCount();
				break;
			case "ui_people_per_second_updated":
				updateGrowth();
				break;
			case "ui_stars_updated":
				updateStars();
				break;
			case "ui_bonus_active_changed":
				updateBonusAppearance();
				break;
            default:
                break;
            }
		}
	};

	private ImageView starIcon;

	public CityGeneralInfo(Context context)
	{
		super(context);
		init();
	}

	public CityGeneralInfo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CityGeneralInfo(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		DecimalFormatSymbols decimalFormatSymbols = decimalFormater.getDecimalFormatSymbols();

		decimalFormatSymbols.setGroupingSeparator(' ');

		decimalFormater.setDecimalFormatSymbols(decimalFormatSymbols);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// In the layout editor the child lookups and updates are skipped.
		if (isInEditMode())
			return;

		mCrystalTextView = (TextView)findViewById(R.id.layout_city_info_panel_crystal_text);

		createdRupees = (TextView)findViewById(R.id.total_peoples);
		growth = (TextView)findViewById(R.id.peoples_per_second);
		peoplesPerSecondLayout = (LinearLayout)findViewById(R.id.peoples_per_second_layout);
		starIcon = (ImageView)findViewById(R.id.star_icon);

		updateStars();
		updateGrowth();
	}

	private void updateTotalCount()
	{
		if (city == null)
			return;
		createdRupees.setText(Common.coolPeopleStringWithFormat(city.getPeopleTotal(), "#.## "));
	}

	private void updateGrowth()
	{
		if (city == null)
			return;
		Common.parsePeople(city.getPeoplePerSecond(), false);
		growth.setText(Common.coolPeopleStringWithFormat(city.getPeoplePerSecond(), "#.## "));
	}

	private void updateStars()
	{
		if (city == null)
			return;
		mCrystalTextView.setText(decimalFormater.format(city.getStars()));
	}

	private void updateBonusAppearance()
	{
		int color = ContextCompat.getColor(getContext(), R.color.white);
		int bonusDrawableId = 0;
		
		// Only the highest active bonus counts: x100 is checked before x10, x7 and x3, so with x10
		// and x3 both active the violet star and x10 colour are used; with none active the text
		// stays white and the shadowed star is shown.
		if (Manager.getGameState().isBonusX100Active())
		{
			color = ContextCompat.getColor(getContext(), R.color.bonus_x100);
			bonusDrawableId = R.drawable.star_empty_bonus_orange;
		}
		else if (Manager.getGameState().isBonusX10Active())
		{
			color = ContextCompat.getColor(getContext(), R.color.bonus_x10);
			bonusDrawableId = R.drawable.star_empty_bonus_violet;
		}
		else if (Manager.getGameState().isBonusX7Active())
		{
			color = ContextCompat.getColor(getContext(), R.color.bonus_red);
			bonusDrawableId = R.drawable.star_empty_bonus_red;
		}
		else if (Manager.getGameState().isBonusX3Active())
		{
			color = ContextCompat.getColor(getContext(), R.color.bonus_blue);
			bonusDrawableId = R.drawable.star_empty_bonus_blue;
		}
		else
		{
			bonusDrawableId = R.drawable.star_with_shadow;
		}

		// Only TextView children of the per-second row are tinted; other children keep their
		// colour.
		for (int i = 0; i < peoplesPerSecondLayout.getChildCount(); i++)
		{
			View v = peoplesPerSecondLayout.getChildAt(i);
			if (v instanceof TextView)
				((TextView)v).setTextColor(color);
		}

		// The drawable is reloaded only when the chosen id changes.
		if (bonusDrawableId != starDrawableId)
		{
			starDrawableId = bonusDrawableId;
			starIcon.setImageDrawable(getResources().getDrawable(starDrawableId));
		}
	}

	public void resumeUpdates()
	{
		Common.subscribeToIntent("ui_people_total_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_people_per_second_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_stars_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_bonus_active_changed", mAllMessagesBroadcastReciever);
		// What changed while stopped is shown at once.
		updateAll();
		// The bonus look does not depend on the city, so it is refreshed here even if no city is
		// set.
		updateBonusAppearance();
	}

	public void stopUpdates()
	{
		Common.unsubcribeFromIntent(mAllMessagesBroadcastReciever);
	}

	private void updateAll()
	{
		updateTotalCount();
		updateGrowth();
		updateStars();
	}

	public void setCity(City city)
	{
		this.city = city;
		updateAll();
	}

}
