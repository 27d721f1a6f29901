package br.com.dalrevo.b2news.rest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.ForumPostFile;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a post's files: the file name.
 */
@EBean
public class ForumPostFilesAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private List<ForumPostFile> list = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    public void setList(List<ForumPostFile> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.row_forum_post_file, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.row_forum_post_file_name);
        name.setText(list.get(position).getName());
        return convertView;
    }
}
