/*
 * Shows news items as rows with a category, a title and an image loaded through the API's Picasso
 * instance. The adapter keeps the list it is given by reference, so later additions by the owner
 * appear once the adapter is notified. getItemId gives each row the news id rather than its
 * position.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.News;

import java.util.List;

/**
 * Rows of the news feed: image, category and title. It shows the list it is given, as it changes.
 */
public class NewsAdapter extends BaseAdapter {

    /**
     * Used both for inflation and for building the Picasso instance.
     */
    private final Context context;
    /**
     * The same list object as the caller's; nothing is copied.
     */
    private final List<News> list;

    public NewsAdapter(Context context, List<News> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public News getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the news ids, so they stay the same when items shift position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. The three views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_news, parent, false);
        }
        News news = list.get(position);
        ((TextView) convertView.findViewById(R.id.row_news_category)).setText(news.getCategory());
        ((TextView) convertView.findViewById(R.id.row_news_title)).setText(news.getTitle());
        // The image request targets this row's ImageView, so a recycled row gets the new item's
        // image.
        B2Application.getApi().picasso(context).load(news.getImageUrl()).into((ImageView) convertView.findViewById(R.id.row_news_image));
        return convertView;
    }
}
