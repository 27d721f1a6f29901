/*
 * Concrete subclass of MyReservationsFragment that supplies its application instance and view
 * fields and drives initFragment. onCreate makes this fragment's own notifier current while init_
 * registers the fragment as its listener. onCreateView keeps the view, and onViewCreated fires the
 * notifier, so onViewChanged looks up the three views and calls initFragment once per view
 * creation. onDestroyView drops the view and all three references.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReservationsFragment_
    extends MyReservationsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // first. The previous one is restored afterwards, leaving any other listener setup
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups yield null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout when the superclass returns no view. attachToRoot
            // is false because the fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_my_reservations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        emptyView = null;
        mSwipe = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, when contentView_ is already set, so the lookups in onViewChanged find
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyReservationsFragment_.FragmentBuilder_ builder() {
        return new MyReservationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.empty_view));
        mSwipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyReservationsFragment_.FragmentBuilder_, MyReservationsFragment>
    {


        @Override
        public MyReservationsFragment build() {
            MyReservationsFragment_ fragment_ = new MyReservationsFragment_();
            // args comes from the builder, so anything set on it becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
