/*
 * A FrameLayout overlay that inflates its own layout and, after the first layout pass, builds an
 * endless pair of animations: the inner layout bobs between its laid-out y and the top while the
 * wings squeeze horizontally. show starts them and makes the layout visible, hide ends them and
 * hides it, and detaching from the window also hides it. Until that first layout the animator set
 * is null, so show does nothing then.
 */
package com.torromex.rupee.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.rupee.R;

public class NabiullinaFly extends FrameLayout {

    private View nabiullinaLayout;
    private View wings;
    private TextView textSpeedUp;
    private TextView textBonusMultiplier;

    private AnimatorSet animatorSet;

    public NabiullinaFly(Context context) {
        super(context);
        init();
    }


    public NabiullinaFly(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NabiullinaFly(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.nabiullina_fly, this);
        nabiullinaLayout = findViewById(R.id.nabiullina_layout);
        wings = findViewById(R.id.wings);
        textSpeedUp = (TextView) findViewById(R.id.text_speed_up);
        textBonusMultiplier = (TextView) findViewById(R.id.text_bonus_multiplier);
        // This runs before the animator exists, so it only hides the layout.
        hide();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener on its first call means the animators are built once,
                    // using the y position measured in that layout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                //Layout animation
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(nabiullinaLayout, "y", nabiullinaLayout.getY(), 0).setDuration(1000);
                // Each 1000 ms pass goes from the measured y to 0 and REVERSE brings it back, so
                // one full bob takes 2 s.
                objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

                //Wings animation
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(wings, "scaleX", 1f, 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f).setDuration(2000);
                objectAnimator1.setRepeatMode(ObjectAnimator.RESTART);
                objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator, objectAnimator1);

            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animators here stops them once the view leaves the window.
        hide();
        super.onDetachedFromWindow();
    }

    public void show(){
        if (animatorSet != null){
            // The set is started unless it is already both started and running, so repeated show
            // calls do not restart the motion.
            if (!animatorSet.isStarted() || !animatorSet.isRunning()){
                animatorSet.start();
            }
            nabiullinaLayout.setVisibility(VISIBLE);
        }
    }
    public void hide(){
        nabiullinaLayout.setVisibility(INVISIBLE);

        if (animatorSet != null){
            animatorSet.end();
        }
    }

    public void setTextSpeedUp(String text, int bonusMultiplier){
        textSpeedUp.setText(text);
        // The multiplier is passed as the format argument of the bonus_multiplier string resource.
        textBonusMultiplier.setText(getContext().getString(R.string.bonus_multiplier, bonusMultiplier));
    }

}
