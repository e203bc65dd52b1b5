/*
 * A rating dialog with five star images, a ready button and a feedback button. Picking a star
 * fills every star up to it. A pick of four or five stars opens the app's store page and closes
 * the dialog, while a lower pick reveals the feedback button, which opens a mail chooser. Every
 * button path closes through dismissAndDelay, which stores a delay in the game state first: the
 * remind time for a ready tap before any star is picked, Long.MAX_VALUE otherwise.
 */
package com.torromex.rupee.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends Dialog implements View.OnClickListener {

    private final static String LOG_TAG = RateDialog.class.getSimpleName();
    /**
     * This is an index threshold for star clicks: indexes 0 to 2, one to three stars, count as
     * low, and 3 and 4 count as high.
     */
    private static final int BORDER_RATE = 3;

    /**
     * Stars are added in order from stars_1 to stars_5, so a star's list index is its rating minus
     * one.
     */
    private List<ImageView> stars = new ArrayList<>();
    private TextView readyButton;
    private TextView somethingWrongButton;
    private Activity activity;

    public RateDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.layout_rate_request_dialog);
        this.activity = activity;

        stars.add((ImageView) findViewById(R.id.stars_1));
        stars.add((ImageView) findViewById(R.id.stars_2));
        stars.add((ImageView) findViewById(R.id.stars_3));
        stars.add((ImageView) findViewById(R.id.stars_4));
        stars.add((ImageView) findViewById(R.id.stars_5));

        for (View view : stars) {
            view.setOnClickListener(this);
        }

        readyButton = (TextView) findViewById(R.id.ready);
        somethingWrongButton = (TextView) findViewById(R.id.something_wrong);
        somethingWrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient comes from the game defaults and the subject from the mail_subject
                // string, and createChooser lets the user pick the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",Manager.getGameDefaults().getDeveloperEmail(), null
                ));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mail_subject));
                activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.email_intent_caption)));
                dismissAndDelay(Long.MAX_VALUE);
            }
        });
        // A low star pick replaces this first listener, after which ready closes with
        // Long.MAX_VALUE instead of the remind time.
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndDelay(Manager.getGameDefaults().getRatingRemindTime());
            }
        });
    }

    @Override
    public void onClick(View view) {
        ImageView clicked = (ImageView) view;

        int index = stars.indexOf(clicked);
        Log.d(LOG_TAG, "Click on " + index);

        // For example, a click on the third star gives index 2, so stars 0 to 2 become active and
        // 3 and 4 inactive.
        for (int i = 0; i < stars.size(); i++) {
            ImageView star = stars.get(i);
            if (i <= index) {
                star.setImageResource(R.drawable.active_star);
            } else {
                star.setImageResource(R.drawable.inactive_star);
            }
        }

        if (index < BORDER_RATE) {
            somethingWrongButton.setVisibility(View.VISIBLE);
            readyButton.setText(R.string.ready);
            readyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAndDelay(Long.MAX_VALUE);
                }
            });
        } else {
            somethingWrongButton.setVisibility(View.GONE);
            readyButton.setText(R.string.ready);
            // A high rating bypasses the ready button: the store opens and the dialog closes right
            // away.
            rateApp(activity);
            dismissAndDelay(Long.MAX_VALUE);
        }

    }

    /**
     * The game state is updated before dismiss so the chosen delay is saved on each of the
     * dialog's button paths.
     */
    private void dismissAndDelay(long timeDelay) {
        Manager.getGameState().setTimeToRateRequestAppearance(timeDelay);
        dismiss();
    }

    /**
     * The market scheme is tried first; if no installed app handles it, ActivityNotFoundException
     * leads to the same details page on the Play Store website, both keyed by the package name.
     */
    public static void rateApp(Activity activity) {
        String appName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }
}
