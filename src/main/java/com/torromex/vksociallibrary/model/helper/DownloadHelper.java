/*
 * Loads an image URL into an ImageView with Picasso. The placeholder_circle drawable shows until
 * the download finishes, and the downloaded bitmap is then passed through
 * Common.createCircleBitmap by a Picasso Transformation.
 */
package com.torromex.vksociallibrary.model.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DownloadHelper {
    private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            return Common.createCircleBitmap(source);
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so every CircleTransform instance shares
            // cached results for the same URL.
            return "circle";
        }
    }


    public static void downloadCircleImageIntoView(String url, ImageView imageView) {
        Picasso.with(imageView.getContext())
                .load(url)
                .placeholder(R.drawable.placeholder_circle)
                .transform(new CircleTransform())
                .into(imageView);
    }
}
