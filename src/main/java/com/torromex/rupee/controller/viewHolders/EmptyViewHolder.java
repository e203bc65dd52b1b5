/*
 * A RecyclerView holder that only wraps its item view, with no bound data or behavior of its own.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
