/*
 * Adapts a list of BaseModel entries, each cast to ArticleModel when bound, into article rows for
 * an UltimateViewAdapter that may place headers before them. Callers change the rows through
 * updateArticles or the live list from getmArticles, and they must notify the adapter themselves,
 * because neither does. A click reports the row's index in the list by subtracting the header
 * count from the adapter position. The font size is read from preferences at construction and in
 * resetFontSize, then applied as rows bind.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.model.BaseModel;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.utils.BitmapUtil;
import com.eldevan.newscenterlib.utils.PreferenceUtils;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Article rows: with a logo, the logo and article_title; without one, article_titleBig across the
 * row. Titles use the news font size ("fontsize").
 */
public class RecomArticleAdapterNew extends UltimateViewAdapter {

    public interface OnAdapterItemClickListener {
        /** position: index in getmArticles(). */
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final OnAdapterItemClickListener mListener;
    /**
     * The adapter owns this list; updateArticles adds the caller's elements to it instead of
     * keeping the caller's list.
     */
    private final List<BaseModel> mArticles = new ArrayList<BaseModel>();
    private int mFontSize;

    static class ArticleHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView titleBig;
        TextView info;

        ArticleHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.news_article_logo);
            title = (TextView) view.findViewById(R.id.article_title);
            titleBig = (TextView) view.findViewById(R.id.article_titleBig);
            info = (TextView) view.findViewById(R.id.news_article_info);
        }
    }

    public RecomArticleAdapterNew(Context context, OnAdapterItemClickListener listener) {
        mContext = context;
        mListener = listener;
        resetFontSize();
    }

    public List<BaseModel> getmArticles() {
        return mArticles;
    }

    /** Replaces the rows, or appends to them when append is true. */
    public void updateArticles(List<BaseModel> articles, boolean append) {
        if (!append) {
            mArticles.clear();
        }
        // With append false and an empty list, the rows end up empty.
        mArticles.addAll(articles);
    }

    /** Reads the news font size again; rows take it when next bound. */
    public void resetFontSize() {
        mFontSize = PreferenceUtils.getInstance(mContext).getInt(BaseActivity.CONFIG_FIELD_FONTSIZE,
                FontManagerImpl.getInstance(mContext).getGeneralSizeNewsCenter(FontManagerImpl.TEXT_LEVEL_5));
    }

    @Override
    public int getAdapterItemCount() {
        return mArticles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final ArticleHolder holder = new ArticleHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.news_article_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, not at bind time, so it stays correct
                    // after rows move; for example, with one header, adapter position 3 reports
                    // article 2.
                    mListener.onItemClick(v, holder.getAdapterPosition() - getHeaderCount());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ArticleHolder holder = (ArticleHolder) viewHolder;
        // Every entry must be an ArticleModel; any other BaseModel fails this cast.
        ArticleModel article = (ArticleModel) mArticles.get(position);
        String logo = article.getArticleLogo();
        boolean hasLogo = logo != null && logo.length() > 0;
        int color = mContext.getResources().getColor(R.color.black);
        // Both title views get text, size and colour, because the logo test below decides which
        // one is shown and a reused row may switch between them.
        for (TextView title : new TextView[] {holder.title, holder.titleBig}) {
            title.setText(article.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            title.setTextColor(color); // a recycled row may carry the read colour
        }
        holder.title.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        holder.titleBig.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
        holder.logo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        // The logo is cleared before loading, so a reused row does not show the previous article's
        // logo while the new one loads, or at all when there is none.
        holder.logo.setImageDrawable(null);
        if (hasLogo) {
            // A logo that does not start with http is treated as a file name and put after the
            // fixed uploads base URL.
            BitmapUtil.getImageDrawable(mContext, null, holder.logo,
                    logo.startsWith("http") ? logo : "http://news.example/public/Uploads/" + logo);
        }
        // Ad entries, those with adRef set, show the ad label; other rows show the author and then
        // the date, joined by two spaces, with a missing part left out. For example, an author
        // with no date gives the author followed by two spaces.
        holder.info.setText(article.adRef != null ? mContext.getString(R.string.news_ad)
                : (article.getAuthor() == null ? "" : article.getAuthor() + "  ")
                + (article.getCreateDate() == null ? "" : article.getCreateDate()));
    }
}
