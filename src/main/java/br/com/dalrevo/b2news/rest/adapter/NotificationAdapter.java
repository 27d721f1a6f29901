/*
 * Lists the user's notifications from the inherited list, with the title and body of each item's
 * description. An item with no read date counts as unread: its title is bold and its unread mark
 * is visible. Row ids are getNotificationuserId values, not positions.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.Notification;

import org.androidannotations.annotations.EBean;

/**
 * Rows of the user's notifications; unread ones have a bold title and the unread mark.
 */
@EBean
public class NotificationAdapter extends BeanListAdapter<Notification.NotificationBean.Notifications> {

    @Override
    public long getItemId(int position) {
        // Uses getNotificationuserId of the item as the row id.
        return list.get(position).getNotificationuserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        }
        Notification.NotificationBean.Notifications item = list.get(position);
        // A null read date is the only test for unread.
        boolean unread = item.getReadDate() == null;
        TextView title = (TextView) convertView.findViewById(R.id.row_notification_title);
        title.setText(item.getDescription().getTitle());
        // Both typefaces are set explicitly because rows are recycled. Setting only BOLD would
        // leave a reused row bold for a read item.
        title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) convertView.findViewById(R.id.row_notification_body)).setText(item.getDescription().getBody());
        // INVISIBLE keeps the mark's space in the layout. Both states are set, again because rows
        // are recycled.
        convertView.findViewById(R.id.row_notification_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
