/*
 * Decodes a drawable resource into a Bitmap on a background thread and delivers the result, or a
 * cancellation, to a Callback on the UI thread.
 */
package com.torromex.rupee.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torromex.rupee.Callback;

public class DrawableLoadTask extends AsyncTask<Object, Void, Bitmap> {

private Context context;
private int drawableId;
private Callback<Bitmap> callback;

public DrawableLoadTask(Context context, int resourceId, Callback<Bitmap> callback){
        this.context = context;
        this.drawableId = resourceId;
        this.callback = callback;
        }

@Override
protected Bitmap doInBackground(Object... params) {
        // A resource id of 0 skips decoding and yields a null bitmap.
        if(this.drawableId == 0) return null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
        // ARGB_8888; dithering softens the reduced colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeResource(this.context.getResources(), this.drawableId, options);
        }

@Override
protected void onPostExecute(Bitmap bitmap){
        super.onPostExecute(bitmap);
        if(bitmap == null){
        this.callback.OnError(new NullPointerException());
        }
        this.callback.onSuccess(bitmap);
        // Dropping the callback releases the caller's reference once the result is delivered.
        callback = null;
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        this.callback.onCancel();
        callback = null;
        }
}
