package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.MessageList;
import br.com.dalrevo.b2news.util.DateUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's messages: subject and date.
 */
@EBean
public class MessageListAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private List<MessageList> list = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    public void setList(List<MessageList> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message_list, parent, false);
        }
        TextView subject = (TextView) convertView.findViewById(R.id.row_message_list_subject);
        TextView date = (TextView) convertView.findViewById(R.id.row_message_list_date);

        MessageList item = list.get(position);
        subject.setText(item.getSubject());
        date.setText(DateUtils.formatDateWithPattern(item.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        return convertView;
    }
}
