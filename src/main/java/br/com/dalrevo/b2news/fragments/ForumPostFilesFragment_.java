/*
 * Subclass of ForumPostFilesFragment that supplies its postId argument, application, adapter and
 * views, and wires its two click areas. onCreate reads postId from the Bundle and obtains the
 * adapter with the current activity as context; onCreateView inflates the files layout.
 * onViewCreated runs onViewChanged, which binds five view fields, attaches the click listeners and
 * then calls initFragment, starting the first load. onDestroyView nulls the view fields, and the
 * parent's network callbacks test mSwipe for null before touching the views. The builder stores
 * postId as a String under the key read back here.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;
import br.com.dalrevo.b2news.rest.adapter.ForumPostFilesAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumPostFilesFragment_
    extends ForumPostFilesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's postId setter and injectFragmentArguments_.
     */
    public final static String POST_ID_ARG = "postId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes the registration in init_ to this fragment's own notifier, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A parent-supplied view wins; otherwise the files layout is inflated without attaching it
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forum_post_files, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        // After this, mSwipe is null, which the parent's response callbacks use to skip work for a
        // view that no longer exists.
        mSwipe = null;
        new_file = null;
        new_file_ic_1 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
        // The adapter is obtained in onCreate, so it exists before initFragment calls
        // mAdapter.init and sets it on the list.
        mAdapter = ForumPostFilesAdapter_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This also runs after the parent's detach/attach reload, repeating the view binding and
        // initFragment on the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumPostFilesFragment_.FragmentBuilder_ builder() {
        return new ForumPostFilesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        // No cast is needed because the parent declares emptyView as a plain View.
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.fragment_post_files_swipe_container));
        new_file = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_forum_post_files_send));
        new_file_ic_1 = ((ImageView) hasViews.internalFindViewById(R.id.fragment_post_files_ic_1));
        // The go-topic area only needs a click listener, so its view is kept in a local rather
        // than a field.
        View view_go_topic = hasViews.internalFindViewById(R.id.fragment_forum_post_files_go_topic);
        if (new_file!= null) {
            new_file.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumPostFilesFragment_.this.onSendFileClick();
                }

            }
            );
        }
        if (view_go_topic!= null) {
            view_go_topic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumPostFilesFragment_.this.onGoTopicClick();
                }

            }
            );
        }
        // initFragment runs only after every field above is assigned, since it uses mList, mSwipe,
        // emptyView and new_file_ic_1.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(POST_ID_ARG)) {
                // Read with getString to match the builder's putString; postId stays null when the
                // key is absent.
                postId = args_.getString(POST_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ForumPostFilesFragment_.FragmentBuilder_, ForumPostFilesFragment>
    {


        @Override
        public ForumPostFilesFragment build() {
            ForumPostFilesFragment_ fragment_ = new ForumPostFilesFragment_();
            // Whatever postId the builder was given travels in this Bundle and is read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ForumPostFilesFragment_.FragmentBuilder_ postId(String postId) {
            args.putString(POST_ID_ARG, postId);
            return this;
        }

    }

}
