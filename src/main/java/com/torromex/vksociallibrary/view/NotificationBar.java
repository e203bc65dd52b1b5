package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;

/**
 * Bar that slides over the top bar with the result of an action: green on success, red on failure.
 */
public class NotificationBar extends TextView {

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean success, String text) {
        setText(text);
        setBackgroundResource(success ? R.color.vk_notification_success : R.color.vk_notification_fail);
        setVisibility(VISIBLE);
    }
}
