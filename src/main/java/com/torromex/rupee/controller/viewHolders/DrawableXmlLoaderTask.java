/*
 * Loads a drawable resource on an AsyncTask background thread and hands the result to a Callback
 * on the main thread. A resource id of 0 gives null without loading anything. The callback
 * reference is cleared once a result is delivered or the task is cancelled.
 */
package com.torromex.rupee.controller.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.torromex.rupee.Callback;

public class DrawableXmlLoaderTask extends AsyncTask<Object, Void, Drawable> {

    private Context context;
    private int drawableId;
    private Callback<Drawable> callback;

    public DrawableXmlLoaderTask(Context context, int drawableId, Callback<Drawable> callback) {
        super();
        this.context = context;
        this.drawableId = drawableId;
        this.callback = callback;
    }

    @Override
    protected Drawable doInBackground(Object... objects) {
        Drawable drawable = null;
        if (drawableId == 0) {
            return null;
        }

        drawable = ContextCompat.getDrawable(context, drawableId);

        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        if (drawable == null) {
            callback.OnError(new NullPointerException());
        }
        callback.onSuccess(drawable);
        // Cleared so the finished task no longer holds on to the caller's callback.
        callback = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancel();
        callback = null;
    }
}
