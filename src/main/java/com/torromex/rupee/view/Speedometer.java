/*
 * A RelativeLayout gauge whose speed rises by a fixed step per click and decays on broadcast ticks
 * received while the view is attached to a window. Each tick at least 30 ms after the last
 * accepted one shrinks speed by a share proportional to the elapsed time and clamps it to 0..1.
 * The speed is then shown as a percentage with one decimal, and the arrow is rotated between -142
 * and 142 degrees.
 */
package com.torromex.rupee.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;

import java.text.DecimalFormat;

public class Speedometer extends RelativeLayout {

    private final int MIN_ROTATION = -142;
    private final int MAX_ROTATION = 142;

    /**
     * Each click adds 0.042, which is 4.2 percent, and each tick subtracts SPEED_DECREACE times
     * the elapsed seconds times the speed.
     */
    private final double TAP_SPEED = 0.042;
    private final double SPEED_DECREACE = 0.5;

    private final double TIMER_INTERVAL = 0.03;

    private View arrow;
    private TextView percent;
    private double speed;
    /**
     * This holds the seconds of the last accepted tick and starts at 0, so the first tick's delta
     * is the whole epoch time and any speed is cut to 0.
     */
    private double preTick;

    private DecimalFormat format = new DecimalFormat("0.0");

    private BroadcastReceiver broadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tick();
        }
    };

    public Speedometer(Context context) {
        super(context);
        init();
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Speedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.speedometer, this);
        arrow = findViewById(R.id.arrow);
        percent = (TextView) findViewById(R.id.percent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        speed = 0;
        // Ticks arrive as broadcasts on ui_second_tick through Common, and the receiver is
        // unsubscribed on detach.
        Common.subscribeToIntent("ui_second_tick", broadcastReciever);
    }

    @Override
    protected void onDetachedFromWindow() {
        Common.unsubcribeFromIntent(broadcastReciever);
        super.onDetachedFromWindow();
    }

    public void click(){
        speed += TAP_SPEED;
    }

    private void tick(){
        double time = System.currentTimeMillis() / 1000.0;
        double delta = time - preTick;

        // Ticks closer than TIMER_INTERVAL seconds are dropped without moving preTick, so the next
        // accepted tick measures from the last accepted one.
        if (delta < TIMER_INTERVAL){
            return;
        }

        if (speed > 0){
            // For example, speed 0.5 with a delta of 0.1 s loses 0.5*0.1*0.5 = 0.025, leaving
            // 0.475; the clamps then catch a drop below 0 from a long delta and any value above 1
            // built up by clicks.
            speed -= SPEED_DECREACE*delta*speed;

            if (speed < 0){
                speed = 0;
            }

            if (speed > 1){
                speed = 1;
            }
        }

        preTick = time;
        updateSpeed();
    }

    private void updateSpeed(){

        // speed is kept in [0, 1], shown as a percentage
        double displaySpeed = speed * 100;

        percent.setText(format.format(displaySpeed));

        // This maps 0..100 linearly onto the 284 degree span: 0 gives -142, 50 gives 0 and 100
        // gives 142.
        arrow.setRotation((float) ((displaySpeed * (MAX_ROTATION - MIN_ROTATION) / 100) + MIN_ROTATION));

    }

    public void reboot() {
        speed = 0;
    }
}
