/*
 * Provides one screen for writing a new forum post or for editing or deleting an existing one.
 * postId picks the mode: zero means create, and any other value means edit. init prepares the
 * views for that mode. The send button goes through onSendMessageClick, which validates both text
 * fields, shows the shared progress dialog and sends a create or an update request. Remove goes
 * through a confirmation dialog to removePost. Each callback dismisses the dialog and skips UI
 * work once the fragment has no activity; errors go to responseFailure or requestFailure. The
 * views, ids, texts and application are assigned by the subclass before init runs.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Chip;
import br.com.dalrevo.b2news.rest.model.Post;
import br.com.dalrevo.b2news.rest.model.PostEdit;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.rest.response.UsersResponse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pchmn.materialchips.ChipsInput;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumAddEditPostFragment extends Fragment {

    private static final String TAG = "ForumAddEditPostFragment";

    EditText post_topic;

    EditText post_textarea;

    Button post_send;

    Button post_remove;

    ChipsInput chips;

    /**
     * Category sent with a new post; edit requests do not send it.
     */
    int categoryId;

    /**
     * Zero selects create mode; a nonzero value is the id used to update or remove the post.
     */
    int postId;

    /**
     * Prefill values, used only in edit mode.
     */
    CharSequence postTopic;

    CharSequence postContent;

    B2Application application;

    /**
     * Created on each send and kept in a field so every callback can dismiss it; null until the
     * first send.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application must already be set at this point; the subclass assigns it before calling
        // this method.
        application.registerContentEvent(TAG, getString(R.string.event_description_message_activity), "internal_page");
    }

    /**
     * Runs after the view fields are bound. In edit mode it prefills both fields, shows the remove
     * button and hides the chips, since notified users are only sent with new posts. In create
     * mode it fetches the user list to fill the chips.
     */
    void init() {
        applyStyle();

        if (postId != 0) {
            this.post_topic.setText(this.postTopic);
            this.post_textarea.setText(this.postContent);
            this.post_remove.setVisibility(View.VISIBLE);
            this.post_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForumAddEditPostFragment.this.onClickRemovePost();
                }
            });
            this.chips.setVisibility(View.GONE);
        } else {
            loadUsers("");
        }

        // While focused, the text area keeps its touches from the scrolling parent
        this.post_textarea.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (post_textarea.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer index bits, so multi-pointer
                    // events still match. ACTION_SCROLL hands interception back to the parent and
                    // consumes the event. Every other action returns false, so the EditText still
                    // handles it.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Without an appearance config the button keeps its layout style. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();

        if (appearance == null) {
            return;
        }

        int bgColor = Color.parseColor(appearance.getColorActionButtonBg());
        int textColor = Color.parseColor(appearance.getColorActionButtonText());

        post_send.setBackgroundColor(bgColor);
        post_send.setTextColor(textColor);
    }

    /**
     * Each user becomes a Chip holding id, name and email, which the chips view filters as the
     * user types. The view is made visible only on a successful response. A failed or unsuccessful
     * call changes nothing.
     */
    private void loadUsers(CharSequence search) {
        Call<UsersResponse> call = B2Application.getApi().getUsersService().getUsers(search);

        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(@NonNull Call<UsersResponse> call, @NonNull Response<UsersResponse> response) {
                if (response.isSuccessful()) {
                    List<Chip> usersFormated = new ArrayList<>();

                    for (User user : response.body().getEmbedded().getUser()) {
                        usersFormated.add(new Chip(user.getId(), user.getName(), user.getEmail()));
                    }

                    chips.setFilterableList(usersFormated);
                    chips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersResponse> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Validation errors return before the dialog exists, so there is nothing to dismiss in that
     * case.
     */
    void onSendMessageClick() {
        if (!isValid()) {
            return;
        }

        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.sending));
        dialog.show();

        if (postId == 0) {
            Post.PostBean.Posts post = new Post.PostBean.Posts();
            post.setTopic(this.post_topic.getText().toString());
            post.setContent(this.post_textarea.getText().toString());
            post.setCategory(this.categoryId);
            // Ids of the users picked in the chips input, so they can be notified of the new post.
            post.setUsersNotify(getUsersListed());
            newPost(post);
        } else {
            PostEdit postEdit = new PostEdit();
            postEdit.setTopic(this.post_topic.getText().toString());
            postEdit.setContent(this.post_textarea.getText().toString());
            editPost(postEdit);
        }
    }

    /**
     * On success it passes the new post's id to the host activity's postFiles. The cast requires
     * the host to be a ForumPostViewerActivity.
     */
    private void newPost(Post.PostBean.Posts post) {
        Call<Post.PostBean.Posts> call = B2Application.getApi().getPostService().create(post);

        call.enqueue(new Callback<Post.PostBean.Posts>() {
            @Override
            public void onResponse(@NonNull Call<Post.PostBean.Posts> call, @NonNull Response<Post.PostBean.Posts> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) dialog.dismiss();
                    // The dialog is dismissed before this check, so it does not stay up after the
                    // fragment is detached. getContext would be null past this point.
                    if (getActivity() == null) return;

                    Toast.makeText(getContext(), R.string.post_created_success_text, Toast.LENGTH_LONG).show();


                    if (getActivity() != null) {
                        ((ForumPostViewerActivity) getActivity()).postFiles(response.body().getId());
                    }
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Post.PostBean.Posts> call, @NonNull Throwable t) {
                requestFailure(t);
            }
        });
    }

    /**
     * The update is keyed by postId. On success the host activity is asked to show that same post.
     */
    private void editPost(PostEdit post) {
        Call<PostEdit> call = B2Application.getApi().getPostService().update(postId, post);

        call.enqueue(new Callback<PostEdit>() {
            @Override
            public void onResponse(@NonNull Call<PostEdit> call, @NonNull Response<PostEdit> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) dialog.dismiss();
                    if (getActivity() == null) return;

                    Toast.makeText(getContext(), R.string.post_updated_success_text, Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ((ForumPostViewerActivity) getActivity()).viewPost(postId);
                    }
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(@NonNull Call<PostEdit> call, @NonNull Throwable t) {
                requestFailure(t);
            }
        });
    }

    /**
     * This method shows no progress dialog of its own; it dismisses one left from an earlier send,
     * if any. On success it shows a toast and leaves the screen.
     */
    private void removePost() {
        Call<com.squareup.okhttp.Response> call = B2Application.getApi().getPostService().remove(postId);

        call.enqueue(new Callback<com.squareup.okhttp.Response>() {
            @Override
            public void onResponse(@NonNull Call<com.squareup.okhttp.Response> call, @NonNull Response<com.squareup.okhttp.Response> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) dialog.dismiss();
                    if (getActivity() == null) return;

                    Toast.makeText(getContext(), R.string.post_removed_success_text, Toast.LENGTH_LONG).show();
                    backToPostList();
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(@NonNull Call<com.squareup.okhttp.Response> call, @NonNull Throwable t) {
                requestFailure(t);
            }
        });
    }

    /**
     * The negative button has a null listener, so "no" only closes the dialog. The dialog is
     * cancelable, so back or an outside tap closes it too.
     */
    private void onClickRemovePost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dialog_confirm_remove_post)
                .setCancelable(true)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ForumAddEditPostFragment.this.removePost();
                    }
                })
                .setNegativeButton(R.string.label_no, null);

        builder.show();
    }

    /**
     * Leaves the screen through the activity's own back handling. The caller has already returned
     * if the activity is gone.
     */
    private void backToPostList() {
        getActivity().onBackPressed();
    }

    /**
     * Checks both fields instead of stopping at the first failure, so both errors show at once,
     * and stale errors are cleared. Example: topic "Hi" with empty content flags only the content
     * field and returns false. TextUtils.isEmpty checks length only, so whitespace counts as text.
     */
    private boolean isValid() {
        boolean valid = true;

        if (TextUtils.isEmpty(this.post_topic.getText().toString())) {
            this.post_topic.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            this.post_topic.setError(null);
        }

        if (TextUtils.isEmpty(this.post_textarea.getText().toString())) {
            this.post_textarea.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            this.post_textarea.setError(null);
        }

        return valid;
    }

    /**
     * Chip ids are converted through toString and parseInt; for example id 42 becomes "42" and
     * then 42. A non-numeric id throws NumberFormatException. A null selection gives an empty
     * list.
     */
    private ArrayList<Integer> getUsersListed() {
        List<Chip> chips = (List<Chip>) this.chips.getSelectedChipList();
        ArrayList<Integer> usersId = new ArrayList<>();

        if (chips != null) {
            for (Chip elem : chips) {
                usersId.add(Integer.parseInt(elem.getId().toString()));
            }
        }

        return usersId;
    }

    /**
     * Handles an HTTP response outside the success range.
     */
    private void responseFailure() {
        if (dialog != null) dialog.dismiss();
        if (getActivity() == null) return;

        Toast.makeText(getContext(), getString(R.string.message_error_response), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles a network or conversion failure. The exception is recorded to Crashlytics only while
     * the fragment is attached, because the early return skips it.
     */
    private void requestFailure(Throwable t) {
        if (dialog != null) dialog.dismiss();
        if (getActivity() == null) return;

        Toast.makeText(getContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
