/*
 * Shows one forum post with its attached files and a threaded list of replies, and lets the user
 * reply, like, edit or delete. initFragment must run after every view field is bound: it styles
 * the views, shows a progress dialog and requests the post, and only a successful post response
 * starts loading the replies. Replies arrive as a flat list linked by parent id. mountNestedReply
 * turns that list into a tree, and addCommentsInScreen walks the tree depth-first, adding one
 * indented table row per reply. New replies and edits are handed to the hosting
 * ForumPostViewerActivity, while likes and deletions are sent through the reply service from here.
 * Every failed call goes to handleErrorResponse or handleErrorFailure, and both close the shared
 * progress dialog.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity;
import br.com.dalrevo.b2news.activities.ImageViewerActivity_;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.components.RoundedImageView;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.ForumPostFile;
import br.com.dalrevo.b2news.rest.model.Post;
import br.com.dalrevo.b2news.rest.model.PostLike;
import br.com.dalrevo.b2news.rest.model.PostReply;
import br.com.dalrevo.b2news.rest.model.PostReplyParentModel;
import br.com.dalrevo.b2news.rest.service.ForumPostReplyService;
import br.com.dalrevo.b2news.util.DateUtils;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumViewPostFragment extends Fragment {
    private static final String TAG = ForumViewPostFragment.class.getSimpleName();

    /**
     * Shared progress dialog created in initFragment. It is dismissed when the post loads, on any
     * error, and again after a reply is deleted.
     */
    private ProgressDialog dialog;

    /**
     * Must be set before initFragment runs, because initFragment uses it to record that the post
     * details were viewed.
     */
    B2Application application;

    /**
     * Reply service fetched in initFragment and used to list and like replies. Deletion fetches
     * the service from the API again instead.
     */
    private ForumPostReplyService serviceReply;

    //Cores
    private int accentColor;
    /**
     * Colours parsed from the appearance settings. Both stay 0 until applyStyle sets them.
     */
    private int toolbarColor;

    /**
     * Id of the post shown. It is read from the fragment arguments before the views are bound, and
     * it is passed to every service call and activity callback.
     */
    protected int postId;

    /**
     * View references bound from the layout before initFragment runs. They are set to null when
     * the view is destroyed, which is why the asynchronous callbacks check post_text and
     * post_user_container before touching the views.
     */
    LinearLayout post_user_container;
    RoundedImageView post_user_photo;
    TextView post_name;
    TextView post_date;
    TextView post_topic;
    TextView post_text;
    View fragment_new_message;
    LinearLayout files_options;
    TextView files_qtd;
    ImageView edit_files;
    LinearLayout files_container;
    LinearLayout new_post_reply;
    ImageView new_post_reply_ic;
    TextView new_post_reply_text;
    LinearLayout post_edit;
    ImageView post_edit_ic;
    TextView post_edit_text;
    TextView post_replies_text;
    TableLayout table;

    /**
     * Runs once the view fields are bound. The user container stays hidden until the post arrives.
     * The dialog is shown before the request so that the response or error handler can dismiss it.
     */
    protected void initFragment() {
        application.registerContentEvent(TAG, getString(R.string.message_details_viewed), "message_details");

        serviceReply = B2Application.getApi().getPostReplyService();

        post_user_container.setVisibility(View.GONE);
        applyStyle();

        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        this.getPost();

        // Opens the file editor in the host activity. The cast assumes the fragment sits in a
        // ForumPostViewerActivity, and the null check ignores clicks after the fragment is
        // detached.
        edit_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForumViewPostFragment.this.getActivity() != null) {
                    ((ForumPostViewerActivity) ForumViewPostFragment.this.getActivity()).postFiles(String.valueOf(postId));
                }
            }
        });

        // A parent id of 0 makes a top-level reply. This matches the root id that mountNestedReply
        // starts from.
        new_post_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForumViewPostFragment.this.getActivity() != null) {
                    ((ForumPostViewerActivity) ForumViewPostFragment.this.getActivity()).newPostReply(postId, 0);
                }
            }
        });

        // Passes the topic and text currently on screen, so the editor starts from what getPost
        // last displayed.
        post_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForumViewPostFragment.this.getActivity() != null) {
                    ((ForumPostViewerActivity) ForumViewPostFragment.this.getActivity()).editPost(postId, post_topic.getText(), post_text.getText());
                }
            }
        });
    }

    /**
     * With no appearance config, accentColor and toolbarColor stay 0 and the layout colours are
     * kept. addCommentsInScreen checks accentColor != 0 for this reason. A colour string that
     * Color.parseColor cannot read throws.
     */
    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance == null) {
            return;
        }

        String colorAccent = appearance.getColorActionButtonBg();
        accentColor = Color.parseColor(colorAccent);

        String colorToolbar = appearance.getColorToolbar();
        toolbarColor = Color.parseColor(colorToolbar);

        post_name.setTextColor(toolbarColor);
        post_topic.setTextColor(accentColor);
        new_post_reply_ic.setColorFilter(accentColor);
        new_post_reply_text.setTextColor(accentColor);
    }

    /**
     * Requests the post asynchronously. On success it fills the header, file list and edit
     * controls, reveals the user container and file options, closes the dialog and then loads the
     * replies. A 404 shows a not-found toast before the shared error handling runs.
     */
    private void getPost() {
        B2Application.getApi().getPostService().getPost(postId).enqueue(new Callback<Post.PostBean.Posts>() {
            @Override
            public void onResponse(Call<Post.PostBean.Posts> call, Response<Post.PostBean.Posts> response) {
                if (response.isSuccessful()) {
                    // post_text is null once the view has been destroyed, so a late response skips
                    // updating the views.
                    if (post_text != null) {
                        // Creation time is shown as two-digit day, month, four-digit year and
                        // 24-hour hours and minutes.
                        String date = DateUtils.formatDateWithPattern(response.body().getCreatedAt(), "dd/MM/yyyy HH:mm");

                        // Without a photo URL, the layout's own image stays in place.
                        if (!StringUtils.isNullOrEmpty(response.body().getUserPhoto())) {
                            Glide.with(getActivity())
                                .load(response.body().getUserPhoto())
                                .asBitmap()
                                .placeholder(R.drawable.ic_placeholder_user)
                                .into(post_user_photo);
                        }

                        post_name.setText(response.body().getCreatedBy());
                        post_date.setText(date);
                        post_topic.setText(response.body().getTopic());
                        post_text.setText(response.body().getContent());
                        // Shows the file count in parentheses; for example, three attachments give
                        // "(3)".
                        files_qtd.setText("("+response.body().getFiles().size()+")");

                        // The edit controls keep their layout visibility unless the server marks
                        // the post editable. Then they are shown and tinted with the accent
                        // colour.
                        if (response.body().getPostEditable()) {
                            edit_files.setVisibility(View.VISIBLE);
                            edit_files.setColorFilter(accentColor);

                            post_edit.setVisibility(View.VISIBLE);
                            post_edit_ic.setColorFilter(accentColor);
                            post_edit_text.setTextColor(accentColor);
                        }

                        addFilesInPost(response.body().getFiles());
                    }

                    if (post_user_container != null) {
                        post_user_container.setVisibility(View.VISIBLE);
                        files_options.setVisibility(View.VISIBLE);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Replies are requested only after the post itself has loaded, so a failed
                    // post leaves the reply list empty.
                    loadPostReplies();

                } else {
                    if (response.code() == 404) {
                        Toast.makeText(
                            ForumViewPostFragment.this.getContext(),
                            ForumViewPostFragment.this.getString(R.string.fragment_post_view_not_found),
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<Post.PostBean.Posts> call, Throwable t) {
                handleErrorFailure(t);
            }
        });
    }

    /**
     * Inflates one row per file and appends it to files_container after any rows already there.
     * Each row opens the file URL in the image viewer when its view button is tapped. A thumbnail
     * is loaded only when StringUtils.existInString matches "image" in the MIME type; other files
     * keep the layout's icon.
     */
    private void addFilesInPost(List<ForumPostFile> files) {
        for(
            final ForumPostFile file : files
        ) {
            // The row is inflated with no parent, so its layout params come from addView rather
            // than from the root attributes in the row XML.
            LinearLayout linearFile = (LinearLayout) getLayoutInflater().inflate(R.layout.row_post_file,null);

            TextView name_file = (TextView) linearFile.findViewById(R.id.row_post_file_view_name);
            ImageView icon_file = (ImageView) linearFile.findViewById(R.id.row_post_file_view_icon);
            LinearLayout button_view = (LinearLayout) linearFile.findViewById(R.id.row_post_file_button_view);
            ImageView icon_view = (ImageView) linearFile.findViewById(R.id.row_post_file_icon_view);
            
            icon_view.setColorFilter(accentColor);

            name_file.setText(file.getName());

            button_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerActivity_.intent(getActivity()).url(file.getUrl()).start();
                }
            });

            if (StringUtils.existInString(file.getMimeType(), "image")) {
                Glide
                    .with(getContext())
                    .load(file.getUrl())
                    .asBitmap()
                    .placeholder(R.drawable.ic_file)
                    .into(icon_file);
            }

            files_container.addView(linearFile);
        }
    }

    /**
     * Requests every reply of the post as one flat list. An empty list leaves the replies heading
     * hidden and adds no rows.
     */
    private void loadPostReplies() {
        serviceReply.listReplies(postId).enqueue(new Callback<PostReplyParentModel>() {
            @Override
            public void onResponse(Call<PostReplyParentModel> call, Response<PostReplyParentModel> response) {
                if (response.isSuccessful()) {
                    if (response.body().get_embedded().getList().size() > 0) {
                        if (post_replies_text != null) {
                            post_replies_text.setVisibility(View.VISIBLE);
                        }

                        // Parent id 0 marks top-level replies, so the tree is built from the root
                        // down.
                        List<PostReply> nestedReplies = mountNestedReply(response.body().get_embedded().getList(), 0);

                        addCommentsInScreen(nestedReplies, 0);
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<PostReplyParentModel> call, Throwable t) {
                handleErrorFailure(t);
            }
        });
    }

    /**
     * Returns the replies whose parent is parentId, in list order, and gives each one its children
     * by recursing with its own id. For example, reply 5 (parent 0), reply 7 (parent 5) and reply
     * 9 (parent 0) give [5, 9], with 7 as the child of 5. A reply whose parent is neither 0 nor
     * the id of a listed reply is never returned. Each call scans the whole list.
     */
    private List<PostReply> mountNestedReply(List<PostReply> postReplies, int parentId) {
        List<PostReply> childrens = new ArrayList<>();

        for(
            PostReply reply : postReplies
        ) {
            if (reply.getParentReply() == parentId) {
                List<PostReply> newChilds = mountNestedReply(postReplies, reply.getId());

                // Leaves get no setChildrens call, so they keep the children list they arrived
                // with.
                if (newChilds.size() > 0) {
                    reply.setChildrens(newChilds);
                }

                childrens.add(reply);
            }
        }

        return childrens;
    }

    /**
     * Walks the reply tree depth-first, adding each reply's row to the table just before the rows
     * of its children, so a thread reads top to bottom. level is the nesting depth, 0 for
     * top-level replies, and it sets the row's left margin.
     */
    private void addCommentsInScreen(List<PostReply> postReplies, int level) {
        for(
            final PostReply plainPostReply : postReplies
        ) {
            final TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.row_post_reply, null);
            TextView text = (TextView) tableRow.findViewById(R.id.row_post_reply_text);
            TextView name = (TextView) tableRow.findViewById(R.id.row_post_reply_textView_name);
            TextView date = (TextView) tableRow.findViewById(R.id.row_post_reply_textView_date);
            final LinearLayout linearMargin = (LinearLayout) tableRow.findViewById(R.id.row_post_reply_linearLayout_container);
            final ImageView reply_likesIcon = (ImageView) tableRow.findViewById(R.id.row_post_reply_likes_icon);
            final TextView reply_likesCount = (TextView) tableRow.findViewById(R.id.row_post_reply_likes_count);
            ImageView replyIcon = (ImageView) tableRow.findViewById(R.id.row_post_reply_icon);
            ImageView editIcon = (ImageView) tableRow.findViewById(R.id.row_post_reply_edit_icon);
            ImageView delIcon = (ImageView) tableRow.findViewById(R.id.row_post_reply_del_icon);

            String dateTime = DateUtils.formatDateWithPattern(plainPostReply.getCreatedAt(), "dd/MM/yyyy HH:mm");

            text.setText(plainPostReply.getContent());
            name.setText(plainPostReply.getUserName());
            date.setText(dateTime);
            reply_likesCount.setText(String.valueOf(plainPostReply.getLikes()));

            // Only "1" counts as liked; null or any other value shows the not-liked icon.
            if (!"1".equals(plainPostReply.isLiked())) {
                reply_likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_liked));
            } else {
                reply_likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
            }

            // accentColor is 0 only when applyStyle found no appearance, so the default layout
            // colours are then kept.
            if (accentColor != 0) {
                name.setTextColor(toolbarColor);
                replyIcon.setColorFilter(accentColor);
                reply_likesIcon.setColorFilter(accentColor);
                reply_likesCount.setTextColor(accentColor);
            }

            if (!StringUtils.isNullOrEmpty(plainPostReply.getUserPhoto())) {
                RoundedImageView userView = (RoundedImageView) tableRow.findViewById(R.id.fragment_post_reply_imageview_user);
                Glide
                    .with(getActivity())
                    .load(plainPostReply.getUserPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.ic_placeholder_user)
                    .into(userView);
            }

            // Only a replyEdit value of "1" shows and enables the edit and delete icons; any other
            // value hides both.
            if (plainPostReply.getReplyEdit().contentEquals("1")) {
                editIcon.setColorFilter(accentColor);
                editIcon.setVisibility(View.VISIBLE);
                delIcon.setVisibility(View.VISIBLE);
                editIcon.setClickable(true);
            } else {
                editIcon.setVisibility(View.GONE);
                delIcon.setVisibility(View.GONE);
                editIcon.setClickable(false);
            }

            // Replying to a reply passes its id as the parent, so the new reply nests under it.
            replyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ForumViewPostFragment.this.getActivity() != null) {
                        ((ForumPostViewerActivity) ForumViewPostFragment.this.getActivity()).newPostReply(postId, plainPostReply.getId());
                    }
                }
            });

            // Nothing changes locally on tap. The icon and count are updated only from the
            // server's answer.
            reply_likesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLikeUnlikeReply(reply_likesIcon, reply_likesCount, plainPostReply.getId());
                }
            });

            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editReply(plainPostReply.getId(), plainPostReply.getContent());
                }
            });

            // Deletion asks for confirmation first, and the row is removed only after the server
            // accepts. Only this reply's row is removed; the rows of its child replies stay in the
            // table.
            delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeReply(plainPostReply.getId(), tableRow);
                }
            });

            // The indent is 25 per level, capped at level 3, with 5 above and below, all
            // multiplied by the system density truncated to an int. For example, a density of 2.75
            // becomes 2, so level 2 gets 2 * 25 * 2 = 100 px and level 5 gets 2 * 25 * 3 = 150 px.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearMargin.getLayoutParams();
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int density = (int) metrics.density;

            if (level <= 3) {
                params.setMargins(density * 25 * level, density * 5, 0, density * 5);
            } else {
                params.setMargins(density * 25 * 3, density * 5, 0, density * 5);
            }

            // The parent row is added before the recursion so that its children appear below it.
            table.addView(tableRow);

            if (plainPostReply.getChildrens().size() > 0) {
                addCommentsInScreen(plainPostReply.getChildrens(), level+1);
            }
        }
    }

    /**
     * Sends a like request for one reply and updates the given icon and count from the response.
     * Action "like" shows the liked icon, and any other action shows the not-liked one. The count
     * shown is the total returned by the server.
     */
    private void setLikeUnlikeReply(final ImageView reply_likesIcon, final TextView reply_likesCount, int reply) {
        serviceReply.setLike(reply).enqueue(new Callback<PostLike>() {
            @Override
            public void onResponse(Call<PostLike> call, Response<PostLike> response) {
                if (response.isSuccessful()) {
                    if (response.body().getAction().contentEquals("like")) {
                        reply_likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
                    } else {
                        reply_likesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_liked));
                    }
                    reply_likesCount.setText(String.valueOf(response.body().getLikes()));
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<PostLike> call, Throwable t) {
                handleErrorFailure(t);
            }
        });
    }

    /**
     * Asks for confirmation. Only the Yes button sends the delete; No and cancelling do nothing.
     */
    private void removeReply(final int replyId, final View tableRow) {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.dialog_confirm_remove_reply)
            .setCancelable(true)
            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    ForumViewPostFragment.this.sendRemoveReply(replyId, tableRow);
                }
            })
            .setNegativeButton(R.string.label_no, null)
            .show();
    }

    /**
     * Deletes the reply on the server, then shows a toast and removes the given row from the
     * table. It also dismisses the shared progress dialog on success.
     */
    private void sendRemoveReply(int reply, final View tableRowToRemove) {
        B2Application.getApi().getPostReplyService().remove(reply).enqueue(new Callback<com.squareup.okhttp.Response>() {
            @Override
            public void onResponse(Call<com.squareup.okhttp.Response> call, Response<com.squareup.okhttp.Response> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(
                        ForumViewPostFragment.this.getContext(),
                        R.string.post_reply_del_text,
                        Toast.LENGTH_LONG
                    ).show();

                    table.removeView(tableRowToRemove);
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<com.squareup.okhttp.Response> call, Throwable t) {
                handleErrorFailure(t);
            }
        });
    }

    private void editReply(int replyId, String replyContent) {
        if (getActivity() != null) {
            ((ForumPostViewerActivity) getActivity()).editPostReply(replyId, postId, replyContent);
        }
    }

    /**
     * Closes the progress dialog for any failed response. A 401 also shows the inactive-account
     * message when the HTTP status message is exactly "Inactive", and then asks the session
     * handler to log out. Other status codes show nothing here, so callers add their own message
     * first, as getPost does for 404.
     */
    public void handleErrorResponse(Response response) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if(response.code() == 401) {
            if (response.message().equals("Inactive")) {
                Toast.makeText(getContext(), getString(R.string.message_inactive), Toast.LENGTH_LONG).show();
            }

            B2Application.getSessionHandler().logoutIfNeeded(getActivity(), "401");
        }
    }

    /**
     * Handles calls that ended without an HTTP response. It closes the dialog and logs the
     * throwable under the activity's name, but shows nothing to the user.
     */
    public void handleErrorFailure(Throwable t) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (t != null) {
            ErrorManager.getInstance().log("ForumPostViewerActivity", t.getMessage(), t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
