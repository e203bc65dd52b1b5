/*
 * Shows short text notifications as a custom toast across the top of the screen, in a default or a
 * red style, through one shared instance. initialize must run before getInstance, which returns
 * null until then; later initialize calls are ignored, so the first context is used for every
 * toast. Notifications can be switched off, and messages sent meanwhile are dropped, not queued.
 */
package com.torromex.rupee.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.rupee.R;

/**
 * Toast-like notification for users
 */
public class NotificatorViewController {

    private static NotificatorViewController instance;

    private Context baseContext;
    private int defaultBgColor;
    private int defaultTextColor;
    private int redBgColor;
    private int redTextColor;
    private boolean notificationEnabled;

    public static void initialize(Context context) {
        if (instance != null) {
            return;
        }

        instance = new NotificatorViewController(context);
    }

    public static NotificatorViewController getInstance() {
        return instance;
    }

    private NotificatorViewController(Context context) {
        // Colours are #AARRGGBB; the E6 alpha makes both backgrounds about 90% opaque, while both
        // text colours stay fully opaque.
        defaultBgColor = Color.parseColor("#E63E4446");
        redBgColor = Color.parseColor("#E6F03F37");
        defaultTextColor = Color.parseColor("#FFF4BE2C");
        redTextColor = Color.parseColor("#FFFFFFFF");
        this.baseContext = context;
        notificationEnabled = true;
    }

    public void setNotificationEnabled(boolean value) {
        notificationEnabled = value;
    }

    public void showNotification(String message) {
        showNotification(message, false);
    }

    /**
     * Inflates a new layout and creates a new Toast on every call, so messages sent close together
     * each get their own toast.
     */
    public void showNotification(String message, boolean red) {
        if (!notificationEnabled) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(baseContext);
        View layout = inflater.inflate(R.layout.layout_notificator_toast, null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        if (red) {
            layout.setBackgroundColor(redBgColor);
            text.setTextColor(redTextColor);
        } else {
            layout.setBackgroundColor(defaultBgColor);
            text.setTextColor(defaultTextColor);
        }

        Toast toast = new Toast(baseContext);
        // Pinned to the top and stretched to the full width, with no offset.
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();
    }

}
