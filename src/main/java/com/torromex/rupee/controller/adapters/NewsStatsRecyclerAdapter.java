/*
 * Shows the news items from the meta state, one row per item, with a league layout or a
 * simple-text layout chosen by each item's kind. updateNews runs from the constructor and can be
 * called again to refresh. It reloads the list, tells the meta manager all news has been read,
 * refreshes the rows and switches between the list and an empty-state view. Taps on simple-text
 * rows pass through a shared holder listener to the optional outer Listener.
 */
package com.torromex.rupee.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewHolders.NewsStatsLeagueViewHolder;
import com.torromex.rupee.controller.viewHolders.NewsStatsSimpleTextViewHolder;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.news.LeagueNews;
import com.torromex.rupee.model.game.entities.news.News;
import com.torromex.rupee.model.game.entities.news.SimpleTextNews;

import java.util.List;

public class NewsStatsRecyclerAdapter extends RecyclerView.Adapter {

    private static final int ENUM_ITEM_TYPE_LEAGUE = 0;
    private static final int ENUM_ITEM_TYPE_TEXT = 1;

    private Listener listener;

    public interface Listener {
        void openSimpleTextNews(SimpleTextNews simpleTextNews);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * getItemCount treats null here as no news.
     */
    private List<News> allNews;

    private RecyclerView recyclerView;
    private View emptyStateView;

    /**
     * Attached to every simple-text holder. It ignores taps when no listener is set or the holder
     * has no news.
     */
    private NewsStatsSimpleTextViewHolder.HolderListener simpleTextViewHoldersListener = new NewsStatsSimpleTextViewHolder.HolderListener() {
        @Override
        public void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder viewHolder) {
            if(listener != null && viewHolder != null && viewHolder.getNews() != null) {
                listener.openSimpleTextNews(viewHolder.getNews());
            }
        }
    };

    public NewsStatsRecyclerAdapter(RecyclerView recyclerView, View emptyStateView)
    {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);

        this.emptyStateView = emptyStateView;

        updateNews();
    }

    public void updateNews() {
        allNews = Manager.getMetaState().getAllNews();
        // Runs on every reload, including the first one from the constructor.
        Manager.getMetaManager().allNewsRead();
        notifyDataSetChanged();
        // Decided after the reload, so an empty or null list shows the empty-state view in place
        // of the list.
        if(getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }

    }

    /**
     * A view type other than the two defined ones yields no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ENUM_ITEM_TYPE_LEAGUE:
                return new NewsStatsLeagueViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.layout_news_league,
                                        parent,
                                        false));
            case ENUM_ITEM_TYPE_TEXT:
                NewsStatsSimpleTextViewHolder viewHolder = new NewsStatsSimpleTextViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.layout_news_simple_text,
                                        parent,
                                        false));
                viewHolder.setListener(simpleTextViewHoldersListener);

                return viewHolder;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type comes from the item's kind and decides the cast. A kind-1 item is bound as
        // SimpleTextNews, and any other kind as LeagueNews.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case ENUM_ITEM_TYPE_LEAGUE:
                NewsStatsLeagueViewHolder leagueViewHolder = (NewsStatsLeagueViewHolder) holder;
                leagueViewHolder.setNews((LeagueNews) allNews.get(position));
                break;
            case ENUM_ITEM_TYPE_TEXT:
                NewsStatsSimpleTextViewHolder textViewHolder = (NewsStatsSimpleTextViewHolder) holder;
                textViewHolder.setNews((SimpleTextNews) allNews.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the meta state gave no list.
        return allNews == null ? 0 : allNews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // news kind 1 is simple text, every other kind is shown as league news
        switch (allNews.get(position).getKind()) {
            case 1:
                return ENUM_ITEM_TYPE_TEXT;
            default:
                return ENUM_ITEM_TYPE_LEAGUE;
        }
    }
}
