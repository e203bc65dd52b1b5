/*
 * Shows a full-screen or smaller image banner taken from SqbaHelper once the view has been laid
 * out, subject to a launch count and a time gap kept in the game state. Banners whose URL an
 * installed app can open, and banners whose image is missing, are marked used and skipped. Tapping
 * the image opens the banner link. Tapping the image or the close button marks the banner used,
 * hides every part and sends ui_remove_banners_view so the host can remove this view.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.helpers.SqbaHelper;
import com.torromex.rupee.model.Manager;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.LocalBanner;

import java.io.File;
import java.util.List;

public class BannersView extends FrameLayout {
    private final static String LOG_TAG = BannersView.class.getSimpleName();

    private ImageView containerFull;
    private ImageView containerSpec;
    private View closeButton;

    public BannersView(Context context) {
        super(context);
        init();
    }

    public BannersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the child views and the shared click listener are ready
     * before any banner is shown.
     */
    private void init() {
        inflate(getContext(), R.layout.banners_layout, this);
        containerFull = (ImageView)findViewById(R.id.banner_container_full);
        containerFull.setOnClickListener(clickListener);
        containerSpec = (ImageView)findViewById(R.id.banner_container_spec);
        containerSpec.setOnClickListener(clickListener);
        closeButton = findViewById(R.id.banner_close);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver vto = getViewTreeObserver();
        // The check runs once, at the first layout, so getWidth and getHeight return real sizes
        // when the close button is scaled. The listener removes itself through whichever method
        // the API level provides.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {

                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                checkNotUsingBanners();
            }
        });

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v ==containerFull ||v ==containerSpec) {
                openBanner();
            } else if(v == closeButton) {
                useBanner();
                closeBannersView();
            }
        }
    };

    /**
     * Each first layout counts as one showing. A banner appears only once that count reaches the
     * configured start count and the timeout has passed since the last shown banner; the time is
     * recorded before showing.
     */
    private void checkNotUsingBanners() {
        Manager.getGameState().increaseCountShowedBanners();
        if(Manager.getGameState().getCountShowedBanners() < Manager.getGameDefaults().getCountStartAppForShowBanners()) return;
        if(System.currentTimeMillis() - Manager.getGameState().getTimeLastShowedBanners() < Manager.getGameDefaults().getTimeoutBannersMillisecond()) return;
        Manager.getGameState().setTimeLastShowedBanners(System.currentTimeMillis());
        showNextBanner();
    }

    private void showNextBanner() {
        LocalBanner banner = SqbaHelper.getInstanse().getNextBanner();
        if(banner != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(banner.getBannerUrl()));
            // Skip banners whose target can already be opened on this device
            List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, 0);
            // Marking the banner used and recursing moves on to the next one. This repeats until a
            // banner can't be opened by an installed app, or none is left and the view closes.
            if(!activities.isEmpty()) {
                SqbaHelper.getInstanse().useBanner();
                showNextBanner();
                return;
            }
            // Without portrait data there is nothing to draw, so the banner is spent and the view
            // closes.
            if(banner.getPortrait() == null){
                SqbaHelper.getInstanse().useBanner();
                closeBannersView();
            } else {
                File file = new File(banner.getPortraitPath());
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (banner.getType() == BannerType.FULL) {
                        containerFull.setImageBitmap(bitmap);
                        containerFull.setVisibility(VISIBLE);
                        if(banner.getPortrait().close!= null) {
                            closeButton.setVisibility(VISIBLE);

                            // The close rectangle is given in bitmap pixels as x, y, width, height
                            // and scaled to the view's size. With a 1000-pixel-wide bitmap in a
                            // 500-pixel-wide view the ratio is 2, so an x of 200 becomes 100.
                            final double xRel = banner.getPortrait().close[0] / (((double) bitmap.getWidth()) / (double) this.getWidth());
                            final double yRel = banner.getPortrait().close[1] / (((double) bitmap.getHeight()) / (double) this.getHeight());

                            final double wRel =banner.getPortrait().close[2] / (((double) bitmap.getWidth()) /(double) this.getWidth());
                            final double hRel =banner.getPortrait().close[3] / (((double) bitmap.getHeight()) / (double) this.getHeight());

                            closeButton.setX((int)xRel);
                            closeButton.setY((int)yRel);
                            closeButton.setLayoutParams(new FrameLayout.LayoutParams((int)(wRel), (int)(hRel)));

                        }
                    } else {
                        containerSpec.setImageBitmap(bitmap);
                        containerSpec.setVisibility(VISIBLE);
                    }
                } else {
                    SqbaHelper.getInstanse().useBanner();
                    closeBannersView();
                }
            }

        } else {
            closeBannersView();
        }
    }

    /**
     * Fetches the banner from SqbaHelper again and opens its link with ACTION_VIEW if it has one.
     * It always ends by marking the banner used and closing, and a failure to start the activity
     * is only logged.
     */
    private void openBanner() {
        LocalBanner banner = SqbaHelper.getInstanse().getNextBanner();
        if(banner.getLink()  == null) {
            useBanner();
            closeBannersView();
            return;
        } else {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink())));
            } catch (Exception e) {
                Log.e(LOG_TAG, "can not open banner link" + banner.getLink());
            }
        }
        useBanner();
        closeBannersView();
    }

    private void useBanner() {
        SqbaHelper.getInstanse().useBanner();
    }

    /**
     * Hides all three children and sends the named intent through Common.
     */
    private void closeBannersView() {
        containerSpec.setVisibility(GONE);
        containerFull.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        Common.sendIntent("ui_remove_banners_view");
    }
}
