/*
 * Draws two horizontal bars and a text label from the game state: one bar shows how full the bank
 * is, the other how much time has passed toward the next bank charge, and the label shows the
 * current bank amount. It inflates its own layout in init and waits for the first global layout,
 * when its width is known, to size both bars once. Later refreshes come from callers of the two
 * public update methods.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;

public class BullionsViewController extends RelativeLayout
{
	private View bankProgress;
	private View timeProgress;
	private FrameLayout bankProgressLayout;
	private FrameLayout timeProgressLayout;
	private TextView textCurrent;

	public BullionsViewController(Context context)
	{
		super(context);
		init();
	}

	public BullionsViewController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BullionsViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		inflate(getContext(), R.layout.bullions_controller, this);
		// The listener removes itself first, so the bars are sized only after the first layout
		// pass; the older remove method is used below API 16.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				updateBullions();
				updateProgressTime();
			}
		});
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		bankProgress = findViewById(R.id.bank_progress);
		timeProgress = findViewById(R.id.time_progress);
		bankProgressLayout = (FrameLayout)findViewById(R.id.bank_progress_layout);
		timeProgressLayout = (FrameLayout)findViewById(R.id.time_progress_layout);
		textCurrent = (TextView)findViewById(R.id.text_current);
	}

	public void updateBullions()
	{
		double bankCapacity = Manager.getGameState().getBankCapacity().getValue();
		double bankCurrent = Manager.getGameState().getBankCurrent().getValue();
		// Bar width is width times current over capacity: with width 300, capacity 200 and current
		// 50, 200/50 is 4 and 300/4 gives 75 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(getWidth() / (bankCapacity / bankCurrent)), FrameLayout.LayoutParams.MATCH_PARENT);
		bankProgress.setLayoutParams(params);

		textCurrent.setText(String.format("%s %s", Common.coolPeopleStringWithFormat(Manager.getGameState().getBankCurrent(), "#.## "), getResources().getString(R.string.ruble)));
	}

	public void updateProgressTime()
	{
		double bankChargeTime = Manager.getGameState().getBankPartChargeTime();
		double bankTimeToNextCharge = Manager.getGameState().getBankTimeToNextCharge();
		// Width grows with elapsed charge time: with width 300, charge time 60 and 15 left, 60/45
		// is about 1.33 and 300/1.33 gives 225; with the full 60 left the divisor is infinite and
		// the width is 0.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(getWidth() / (bankChargeTime / (bankChargeTime - bankTimeToNextCharge))), FrameLayout.LayoutParams.MATCH_PARENT);
		timeProgress.setLayoutParams(params);
	}
}
