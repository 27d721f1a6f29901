/*
 * Shows each reply of a message thread as a row with the author's name, the text and the time.
 * Rows come from the inherited list and context, and recycled views are rebound in place.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.MessageParentReply;
import br.com.dalrevo.b2news.util.DateUtils;

import org.androidannotations.annotations.EBean;

/**
 * Rows of a message thread: author, text and date of each reply.
 */
@EBean
public class MessageReplyAdapter extends BeanListAdapter<MessageParentReply.MessageReplyBean.Replies> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_reply, parent, false);
        }
        // Without a cached holder, all three views are found again on every bind.
        TextView name = (TextView) convertView.findViewById(R.id.row_message_reply_name);
        TextView text = (TextView) convertView.findViewById(R.id.row_message_reply_text);
        TextView date = (TextView) convertView.findViewById(R.id.row_message_reply_date);

        MessageParentReply.MessageReplyBean.Replies reply = list.get(position);
        name.setText(reply.getUserName());
        text.setText(reply.getMessage());
        // The creation time uses the pattern dd/MM/yyyy HH:mm.
        date.setText(DateUtils.formatDateWithPattern(reply.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        return convertView;
    }
}
