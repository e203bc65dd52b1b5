package com.torromex.vksociallibrary.view.card;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;

/**
 * Row of a VK list with a round photo (R.id.photo).
 */
public abstract class CardWithPhoto extends RecyclerView.ViewHolder {

    protected ImageView photo;

    public CardWithPhoto(View itemView) {
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.photo);
    }

    /**
     * Photo size in px from the layout, known before the row is laid out.
     */
    protected int getPhotoImageViewHeightWidth() {
        return photo.getLayoutParams() != null && photo.getLayoutParams().width > 0
                ? photo.getLayoutParams().width : photo.getHeight();
    }
}
