/*
 * A LinearLayout sound switch that reflects a checked flag with an on or off icon plus one of two
 * labels, the other label hidden. It has no click handling of its own, so callers set the flag,
 * and the views are refreshed only when the flag actually changes.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.R;

public class SoundToggleButton extends LinearLayout{
    private ImageView soundCheck;
    private TextView enabledText;
    private TextView disabledText;
    
    private boolean checked;
    
    public boolean isChecked () {
        return checked;
    }
    
    public void setChecked (boolean checked) {
        // A repeated value returns early, while a real change needs the child views, so it must
        // come after inflation.
        if (this.checked == checked) {
            return;
        }
        
        this.checked = checked;
        
        updateView();
    }
    
    public SoundToggleButton(Context context) {
        super(context);
    }

    public SoundToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        soundCheck = (ImageView) findViewById(R.id.sound_check_image_view);
        enabledText = (TextView) findViewById(R.id.sound_check_on_text);
        disabledText = (TextView) findViewById(R.id.sound_check_off_text);
        
        // This applies whatever flag was stored before inflation, false by default, so the off
        // state shows first.
        updateView();
    }
    
    private void updateView () {
        soundCheck.setImageResource(checked ? R.drawable.sound_on : R.drawable.sound_off);
        // INVISIBLE rather than GONE keeps both labels' space, so swapping them does not move the
        // icon.
        enabledText.setVisibility(checked ? VISIBLE : INVISIBLE);
        disabledText.setVisibility(checked ? INVISIBLE : VISIBLE);
    }
}
