/*
 * Shows the name of each file in the inherited list as a one-line row, reusing recycled row views.
 */
package br.com.dalrevo.b2news.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.rest.model.ForumPostFile;

import org.androidannotations.annotations.EBean;

/**
 * Rows of a post's files: the file name.
 */
@EBean
public class ForumPostFilesAdapter extends BeanListAdapter<ForumPostFile> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_forum_post_file, parent, false);
        }
        // The name view is looked up on every call, even for recycled rows, because no holder is
        // cached.
        TextView name = (TextView) convertView.findViewById(R.id.row_forum_post_file_name);
        name.setText(list.get(position).getName());
        return convertView;
    }
}
