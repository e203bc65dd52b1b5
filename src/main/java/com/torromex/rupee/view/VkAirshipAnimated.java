/*
 * A frame layout that inflates an airship view, sends the ui_show_vk_platform intent when the
 * airship is tapped, and floats it up and down forever. The animation is built on the first layout
 * pass, because only then does the airship have a real y position to start from. It runs from that
 * y up to 0 and back, 3000 ms each way. It is ended when the view leaves the window and started
 * again when it returns.
 */
package com.torromex.rupee.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;

public class VkAirshipAnimated extends FrameLayout {

    private View airship;
    private ObjectAnimator animator;

    public VkAirshipAnimated(Context context) {
        super(context);
        init();
    }

    public VkAirshipAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VkAirshipAnimated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vk_airship, this);

        airship = findViewById(R.id.vk_airship);
        airship.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.sendIntent("ui_show_vk_platform");
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself so the animator is built only once; otherwise
                    // each later layout pass would replace it. Below API 16 the older method name
                    // is used.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                animator = ObjectAnimator.ofFloat(airship, "y", airship.getY(), 0f).setDuration(3000);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);

                if(!animator.isRunning() && !animator.isStarted()) {
                    animator.start();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // animator stays null until the first layout, so attaching before then leaves the start to
        // the layout listener.
        if(animator != null && !animator.isRunning() && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Ending the animation stops the infinite repeat so it does not run while the view is
            // detached.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
