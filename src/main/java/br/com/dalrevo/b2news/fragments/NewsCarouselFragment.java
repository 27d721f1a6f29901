/*
 * Shows one news item (image, title, category band and optional view, like and comment counters)
 * and opens the news detail screen when the image is tapped. The item arrives through newInstance,
 * which keeps the object and also stores it as JSON in the arguments; onCreate parses that JSON
 * only if the field is empty. The like icon toggles between the like and unlike calls of
 * NewsService. When the server accepts, the shared News object and the count text are updated.
 * formatCount shortens every count shown, and onActivityResult asks the host to reload
 * notifications when the returned intent requests it.
 */
package br.com.dalrevo.b2news.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.Like;
import br.com.dalrevo.b2news.rest.model.News;
import br.com.dalrevo.b2news.rest.service.NewsService;
import br.com.dalrevo.b2news.util.ErrorManager;

import com.squareup.okhttp.Response;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;

public class NewsCarouselFragment extends Fragment {

    private static final String TAG = NewsCarouselFragment.class.getSimpleName();

    /**
     * When null, onCreateView returns the inflated layout unfilled.
     */
    private News news;

    /**
     * The news item also goes into the arguments, so a fragment recreated by the system gets it
     * back in onCreate.
     */
    public static NewsCarouselFragment newInstance(News news) {
        NewsCarouselFragment f = new NewsCarouselFragment();
        f.setNews(news);
        Bundle args = new Bundle();
        args.putString("news", B2Api.gson().toJson(news));
        f.setArguments(args);

        return f;
    }

    public void setNews(News n) {
        news = n;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field survives only while this instance lives. After the system recreates the
        // fragment it is null, and the JSON copy is read back instead.
        if (news == null && getArguments() != null) {
            news = B2Api.gson().fromJson(getArguments().getString("news"), News.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        final View v = inflater.inflate(R.layout.fragment_news_carousel, container, false);

        if (news == null) {
            return v;
        }

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(news.getTitle());

        TextView category = (TextView) v.findViewById(R.id.row_news_carrosel_textview_category);
        category.setText(news.getCategory());

        // Color.parseColor throws IllegalArgumentException on an unparseable string, so a non-null
        // color must be a valid color string such as "#FF0000". A null color falls back to
        // colorPrimaryLight.
        if (news.getColor() != null) {
            View content = v.findViewById(R.id.row_news_carrosel_linearlayout_category);
            content.setBackgroundColor(Color.parseColor(news.getColor()));
        } else {
            View content = v.findViewById(R.id.row_news_carrosel_linearlayout_category);
            content.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        }

        // With interaction disabled the bar is made INVISIBLE, not GONE, so it still takes up its
        // space in the layout.
        if (news.isInteractionEnabled()) {
            v.findViewById(R.id.interaction_bar).setVisibility(View.VISIBLE);
            if (news.isLikesEnabled()) {
                final ImageView likesIcon = (ImageView) v.findViewById(R.id.likes_icon);
                if (news.isLiked()) {
                    likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
                } else {
                    likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_liked));
                }

                likesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The branch is chosen from news.isLiked() at tap time, not at bind time.
                        // Each accepted call flips that flag, so successive accepted taps
                        // alternate between unlike and like.
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                        NewsService newsService = B2Application.getApi().getNewsService();
                        if (news.isLiked()) {
                            newsService.unlike(news.getId()).enqueue(new Callback<Response>() {
                                @Override
                                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                                    if (response.isSuccessful()) {
                                        // The model changes only after a successful response, and
                                        // the count text is rebuilt from it. A rejected request
                                        // therefore leaves both the icon and the count as they
                                        // were.
                                        news.decLikes();
                                        news.setLiked(false);
                                        // These callbacks may run after the fragment is detached,
                                        // so the icon is set through the view, not getResources().
                                        likesIcon.setImageResource(R.drawable.ic_not_liked);
                                        ((TextView) v.findViewById(R.id.likes_count)).setText(formatCount(news.getLikesCount()));
                                    } else {
                                        ErrorManager.getInstance().show(getActivity(), TAG, response);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Response> call, Throwable t) {
                                    ErrorManager.getInstance().show(getActivity(), TAG, t);
                                }
                            });
                        } else {
                            newsService.like(news.getId()).enqueue(new Callback<Like>() {
                                @Override
                                public void onResponse(Call<Like> call, retrofit2.Response<Like> response) {
                                    if (response.isSuccessful()) {
                                        news.incLikes();
                                        news.setLiked(true);
                                        likesIcon.setImageResource(R.drawable.ic_like);
                                        ((TextView) v.findViewById(R.id.likes_count)).setText(formatCount(news.getLikesCount()));
                                    } else {
                                        ErrorManager.getInstance().show(getActivity(), TAG, response);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Like> call, Throwable t) {
                                    ErrorManager.getInstance().show(getActivity(), TAG, t);
                                }
                            });
                        }
                    }
                });
            }

            // Each counter shows its formatted value only when its flag is on. The likes text set
            // here is the one the like callbacks later overwrite.
            fillInteraction(news.isViewsEnabled(), (ImageView) v.findViewById(R.id.views_icon), (TextView) v.findViewById(R.id.views_count), news.getViewsCount());
            fillInteraction(news.isLikesEnabled(), (ImageView) v.findViewById(R.id.likes_icon), (TextView) v.findViewById(R.id.likes_count), news.getLikesCount());
            fillInteraction(news.isCommentsEnabled(), (ImageView) v.findViewById(R.id.comments_icon), (TextView) v.findViewById(R.id.comments_count), news.getCommentsCount());
        } else {
            v.findViewById(R.id.interaction_bar).setVisibility(View.INVISIBLE);
        }

        ImageView image = (ImageView) v.findViewById(R.id.image);
        // The image loads asynchronously through the app's Picasso instance.
        B2Application.getApi().picasso(getContext()).load(news.getImageUrl()).into(image);

        // Unread notifications count from the host activity
        int unreadCount = 0;
        if (getActivity() != null) {
            unreadCount = ((MainActivity) getActivity()).getUnreadCount();
        }

        // Copied into a final local so the click listener can capture it. The value is taken when
        // the view is built, not when the image is tapped.
        final int _unreadCount = unreadCount;

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry what the detail screen displays, plus the unread count captured
                // above, and the launch uses request code 1.
                NewsActivity_.intent(getContext())
                        .extra("news_id", news.getId())
                        .extra("news_title", news.getTitle())
                        .extra("news_photo", news.getImageUrl())
                        .extra("news_color", news.getColor())
                        .extra("category", news.getCategory())
                        .extra("share_url", news.getShareUrl())
                        .extra("share_enabled", news.isShareEnabled())
                        .extra("unread_count", _unreadCount)
                        .startForResult(1);
            }
        });

        return v;
    }

    /**
     * Hidden counters use GONE so their icon and text take no space in the bar.
     */
    private void fillInteraction(boolean enabled, ImageView icon, TextView value, int count) {
        if (enabled) {
            value.setText(formatCount(count));
            value.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
        } else {
            value.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Counts above one million are divided by 1,000,000 with suffix "M", and counts above one
     * thousand by 1,000 with "k". The default-locale NumberFormat then formats the result, keeping
     * up to three fraction digits. In an English locale 1500 gives "1.5k" and 1234567 gives
     * "1.235M"; exactly 1000 is not above the threshold and stays "1,000".
     */
    private String formatCount(int count) {
        double displayCount = count;
        String displayChar = "";

        if (count > 1000000) {
            displayCount /= 1000000;
            displayChar = "M";
        } else if (count > 1000) {
            displayCount /= 1000;
            displayChar = "k";
        }

        return NumberFormat.getInstance().format(displayCount) + displayChar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the load_notifications extra is checked, not the request or result code, and the
        // host must be a MainActivity.
        if (data.getBooleanExtra("load_notifications", false) && getActivity() != null) {
            ((MainActivity) getActivity()).loadNotifications();
        }
    }
}
