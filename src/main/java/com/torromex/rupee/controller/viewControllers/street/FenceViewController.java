/*
 * A building cell that draws the fence_repeat XML drawable, stretched over the cell with FIT_XY,
 * through one DrawableXmlLoaderTask kept in the inherited root task field. It replaces the
 * three-image chain, so one success marks the cell loaded. On unload the inherited code finds
 * rootBitmap null, so it only clears and pools the view.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torromex.rupee.Callback;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.DrawableXmlLoaderTask;

public class FenceViewController extends BuildingViewController {

    public FenceViewController(Context context) {
        super(context);
    }

    /**
     * Does not call super.downloadImage(), so the night and light tasks are never created and the
     * three-image counter is bypassed.
     */
    protected void downloadImage() {
        setBackgroundColor(Color.TRANSPARENT);

        mLoadTaskRoot = new DrawableXmlLoaderTask(getContext(), getDrawableId(), new Callback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                // A drawable that arrives after loading was switched off is discarded.
                if (!isShouldLoad()) {
                    mLoadTaskRoot = null;
                    return;
                }

                rootImageView = getFreeImageView(getContext());
                // Added without an index, so it goes on top of any children already present.
                addView(rootImageView, rootImageParams);

                rootImageView.setImageDrawable(drawable);

                rootImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mLoadTaskRoot = null;

                setLoaded(true);
            }

            @Override
            public void onCancel() {
                mLoadTaskRoot = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTaskRoot = null;
            }
        });

        mLoadTaskRoot.execute();
    }

    protected int getDrawableId() {
        return R.drawable.fence_repeat;
    }
}
