/*
 * Wraps the street view for one city: it hands the city's buildings to the street controller and
 * forwards each second-tick broadcast to it while resumed. onResume and onPause subscribe and
 * unsubscribe the tick receiver, and onDestroy runs the pause step before destroying the street
 * controller.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.street.StreetViewController;
import com.torromex.rupee.model.game.entities.city.City;

public class CityViewController extends FrameLayout
{
	private StreetViewController streetViewController;
	private City city;
	private boolean isLoaded;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onSecondTick();
		}
	};

	public StreetViewController getStreetViewController()
	{
		return streetViewController;
	}

	public City getCity()
	{
		return city;
	}

	public void setCity(City city)
	{
		// Setting the same city instance again does nothing; a city set before inflation finishes
		// is applied later in onFinishInflate, since isLoaded is still false.
		if (this.city == city)
			return;

		this.city = city;
		if (isLoaded)
			updateAll();
	}

	/**
	 * Constructor
	 */
	public CityViewController(Context context)
	{
		this(context, null);
	}

	public CityViewController(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CityViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		streetViewController = (StreetViewController)findViewById(R.id.layout_city_street_controller);

		isLoaded = true;
		if (city != null)
			updateAll();
	}

	private void updateAll()
	{
		if (city == null)
			return;
		streetViewController.setBuildings(city.getBuildings());
	}

	public void onDestroy()
	{
		// Unsubscribing first stops ticks from reaching the street controller after it is
		// destroyed.
		onPause();

		if (streetViewController != null)
			streetViewController.onDestroy();
	}

	public void onResume()
	{
		Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
	}

	public void onPause()
	{
		Common.unsubcribeFromIntent(broadcastReceiver);
	}

	private void onSecondTick()
	{
		if (streetViewController != null)
			streetViewController.onSecondTick();
	}
}
