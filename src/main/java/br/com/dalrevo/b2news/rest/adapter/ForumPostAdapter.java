/*
 * Turns each forum post in the inherited list into a row showing its topic, author, creation date
 * and reply count. The list and context fields come from BeanListAdapter. ForumPostAdapter_
 * assigns context and then calls init, so context is set before getView runs. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.Post;
import br.com.dalrevo.b2news.util.DateUtils;

import org.androidannotations.annotations.EBean;

/**
 * Forum post rows: topic, author, date and reply count.
 */
@EBean
public class ForumPostAdapter extends BeanListAdapter<Post.PostBean.Posts> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four TextViews are looked up once. The holder is then
        // stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_forum_post, parent, false);
            holder = new ViewHolder();
            holder.topic = (TextView) convertView.findViewById(R.id.row_forum_post_topic);
            holder.author = (TextView) convertView.findViewById(R.id.row_forum_post_author);
            holder.date = (TextView) convertView.findViewById(R.id.row_forum_post_date);
            holder.replies = (TextView) convertView.findViewById(R.id.row_forum_post_replies);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Post.PostBean.Posts post = list.get(position);
        holder.topic.setText(post.getTopic());
        holder.author.setText(post.getCreatedBy());
        // Shows day/month/year followed by 24-hour hours and minutes.
        holder.date.setText(DateUtils.formatDateWithPattern(post.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        // The reply count is the single format argument of the forum_post_replies_count string.
        holder.replies.setText(context.getString(R.string.forum_post_replies_count, post.getReplies()));
        return convertView;
    }

    /**
     * Caches a row's four text views so that each bind only sets text.
     */
    static class ViewHolder {
        TextView topic;
        TextView author;
        TextView date;
        TextView replies;
    }
}
