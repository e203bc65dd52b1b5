/*
 * A RelativeLayout used as a buy-or-sell selector button that shows a rate value and switches
 * between an active and an inactive look. Child views are looked up by id once inflation finishes,
 * so setValue may only be called after that. Each call hands the number and precision to the
 * CourseView, stores both flags and repaints the button from them.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torromex.rupee.R;

public class ExchangerButtonSelectSellBuy extends RelativeLayout {
	private TextView textBuySell;
	private ImageView triangleUp;
	private ImageView triangleDown;
	private TextView textCourse;
	
	private ImageView buttonImageView;
	
	private CourseView courseView;
	
	/**
	 * Both flags are read only by updateView, and together they pick one of four button drawables:
	 * buy or sell, each active or inactive.
	 */
	private boolean isActive;
	private boolean isBuy;

	public ExchangerButtonSelectSellBuy(Context context) {
		this(context, null);
	}
	
	public ExchangerButtonSelectSellBuy(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExchangerButtonSelectSellBuy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		triangleUp = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_triangle_up);
		triangleDown = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_triangle_down);

		textBuySell = (TextView) findViewById(R.id.fragment_exchanger_button_sell_buy_text);

		buttonImageView = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_image);

		courseView = (CourseView) findViewById(R.id.fragment_exchange_button_sell_buy_course);
		textCourse = (TextView) findViewById(R.id.course_value_text_view);
	}
	
	/**
	 * The rate goes to the CourseView before the flags change, and updateView then redraws the
	 * whole button from the new flags, so no earlier look is left over.
	 */
	public void setValue(double value, int precision, boolean isActive, boolean isBuy) {
		courseView.setValue(value, precision);
		
		this.isActive = isActive;
		this.isBuy = isBuy;
		updateView();
	}
	
	private void updateView(){
		// Active shows the two triangle markers and uses the bank_bg and exchange_rate_now
		// colours; inactive hides the markers with INVISIBLE, which keeps their space so the
		// layout does not shift, and turns both texts white.
		if (isActive) {
			triangleUp.setVisibility(View.VISIBLE);
			triangleDown.setVisibility(View.VISIBLE);

			textBuySell.setTextColor(getResources().getColor(R.color.bank_bg));
			textCourse.setTextColor(getResources().getColor(R.color.exchange_rate_now));

			// Label and drawable follow isBuy in both branches, so between active and inactive
			// only the image variant, markers and colours differ.
			if (isBuy){
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_buy_active));
				textBuySell.setText(getResources().getString(R.string.buy));
			} else {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_sell_active));
				textBuySell.setText(getResources().getString(R.string.sell));
			}
		} else {
			triangleUp.setVisibility(View.INVISIBLE);
			triangleDown.setVisibility(View.INVISIBLE);

			textBuySell.setTextColor(getResources().getColor(R.color.white));
			textCourse.setTextColor(getResources().getColor(R.color.white));

			if (isBuy){
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_buy_inactive));
				textBuySell.setText(getResources().getString(R.string.buy));
			} else {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_sell_inactive));
				textBuySell.setText(getResources().getString(R.string.sell));
			}
		}
	}
}
