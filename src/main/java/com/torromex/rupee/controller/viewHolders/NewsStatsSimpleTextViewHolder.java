/*
 * Shows one plain-text news item in a recycler row, with its message and its timestamp formatted
 * as day, month and time. setNews stores the item and redraws the row at once. A tap anywhere on
 * the row is passed to the optional HolderListener together with this holder.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.game.entities.news.SimpleTextNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsStatsSimpleTextViewHolder extends RecyclerView.ViewHolder {

    private SimpleTextNews news;

    private HolderListener listener;

    public HolderListener getListener() {
        return listener;
    }

    public void setListener(HolderListener listener) {
        this.listener = listener;
    }

    public SimpleTextNews getNews() {
        return news;
    }

    public void setNews(SimpleTextNews news) {
        this.news = news;
        // Redraws on every assignment; a null item makes updateView return early, so the row keeps
        // whatever it showed before.
        updateView();
    }

    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";
    /**
     * One static formatter is shared by every holder and uses the default locale; for example, 5
     * March at 14:07 prints as "05 Mar 14:07" in an English locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (listener != null)
                listener.onSimpleHolderClicked(NewsStatsSimpleTextViewHolder.this);
        }
    };

    private TextView messageTextView;
    private TextView dateText;

    public NewsStatsSimpleTextViewHolder(View itemView) {
        super(itemView);

        messageTextView = itemView.findViewById(R.id.news_simple_text_message);
        dateText = itemView.findViewById(R.id.news_simple_text_date);

        itemView.setOnClickListener(onClickListener);
    }

    public void updateView(){
        if (news == null)
            return;

        updateText();
        updateDate();
    }

    private void updateText(){
        messageTextView.setText(news.getTextString());
    }

    private void updateDate(){
        // The Date constructor reads the stored value as milliseconds since the epoch.
        Date date = new Date(news.getDate());

        dateText.setText(DATE_FORMAT.format(date));
    }

    public interface HolderListener{
        void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder holder);
    }
}
