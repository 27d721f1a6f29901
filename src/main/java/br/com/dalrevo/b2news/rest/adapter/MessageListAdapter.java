/*
 * Lists the user's messages, one row per item of the inherited list, with the subject and the
 * creation time. Recycled rows are reused when the list view offers them.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.MessageList;
import br.com.dalrevo.b2news.util.DateUtils;

import org.androidannotations.annotations.EBean;

/**
 * Rows of the user's messages: subject and date.
 */
@EBean
public class MessageListAdapter extends BeanListAdapter<MessageList> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list, parent, false);
        }
        // Both views are looked up on each call, since no holder is cached on the row.
        TextView subject = (TextView) convertView.findViewById(R.id.row_message_list_subject);
        TextView date = (TextView) convertView.findViewById(R.id.row_message_list_date);

        MessageList item = list.get(position);
        subject.setText(item.getSubject());
        // Same day/month/year and 24-hour time pattern as the other list rows.
        date.setText(DateUtils.formatDateWithPattern(item.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        return convertView;
    }
}
