/*
 * A form that writes a new reply to a forum post or edits an existing reply, choosing the mode by
 * replyId. With replyId 0, init fetches users into the chips input for notification, and sending
 * creates a PostReply with the post, parent, text and selected user ids. With any other replyId,
 * init pre-fills contentReply and hides the chips, and sending updates that reply with the text
 * alone. init expects the views and the id fields to be set first. Every send shows a shared
 * progress dialog, and each callback dismisses it. On success the host ForumPostViewerActivity is
 * asked to show postId again; failures end in a toast.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Chip;
import br.com.dalrevo.b2news.rest.model.PostReply;
import br.com.dalrevo.b2news.rest.model.PostReplyEdit;
import br.com.dalrevo.b2news.rest.model.User;
import br.com.dalrevo.b2news.rest.response.UsersResponse;

import com.pchmn.materialchips.ChipsInput;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumNewPostReplyFragment extends Fragment {

    B2Application application;

    private static final String TAG = ForumNewPostReplyFragment.class.getSimpleName();
    /**
     * Post being replied to; after a successful send the host activity shows it again.
     */
    int postId;

    /**
     * Reply under which a new reply is nested; only the create path sends it.
     */
    int parentId;

    /**
     * 0 selects creating a new reply; any other value is the id of the reply to update.
     */
    int replyId;

    /**
     * Existing text placed in the text area when editing.
     */
    String contentReply;

    EditText post_textarea;

    Button reply_send;
    /**
     * Shared by both send paths and dismissed by whichever callback ends the request.
     */
    private ProgressDialog dialog;
    ChipsInput chips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application.registerContentEvent(TAG, getString(R.string.event_description_message_activity), "internal_page");
    }

    void init() {

        applyStyle();

        if (replyId != 0) {
            post_textarea.setText(contentReply);
            chips.setVisibility(View.GONE);
        } else {
            // The chips input stays in its layout state until this request succeeds, and only then
            // is it made visible.
            loadUsers("");
        }

        // Keeps the parent from intercepting touches while the text area has focus
        post_textarea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (post_textarea.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Scroll events give interception back to the parent and are consumed; other
                    // events return false, so the EditText still handles them.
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

    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        // Without an appearance config the button keeps its layout colours.
        if (appearance == null) return;

        int mBgColor = Color.parseColor(appearance.getColorActionButtonBg());
        int mTextColor = Color.parseColor(appearance.getColorActionButtonText());

        reply_send.setBackgroundColor(mBgColor);
        reply_send.setTextColor(mTextColor);

    }

    private void loadUsers(CharSequence query) {
        B2Application.getApi().getUsersService().getUsers(query).enqueue(new Callback<UsersResponse>() {

            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                if (response.isSuccessful()) {
                    List<Chip> filterableList = new ArrayList<Chip>();
                    // Each user becomes a chip holding id, name and email; getUsersListed reads
                    // those ids back when sending.
                    for (User contact : response.body().getEmbedded().getUser()) {
                        filterableList.add(new Chip(contact.getId(), contact.getName(), contact.getEmail()));
                    }

                    // The view may have been destroyed before the answer arrives.
                    if (chips != null) {
                        chips.setFilterableList(filterableList);
                        chips.setVisibility(View.VISIBLE);
                    }
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                requestFailure(t);
            }
        });
    }


    void onSendMessageClick() {
        // Validating first means no progress dialog is shown for an empty text.
        if (!isValid()) return;

        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.sending));
        dialog.show();

        // Only the create path sends the parent and the notified users; an edit sends the text
        // alone.
        if (replyId == 0) {

            PostReply replyToSend = new PostReply();
            replyToSend.setPostId(postId);
            replyToSend.setParentReply(parentId);
            replyToSend.setContent(post_textarea.getText().toString());
            replyToSend.setUsersNotify(getUsersListed());

            sendPostReply(replyToSend);

        } else {

            PostReplyEdit replyToSend = new PostReplyEdit();
            replyToSend.setContent(post_textarea.getText().toString());
            sendPostReplyEdited(replyToSend);
        }
    }

    private void sendPostReply(PostReply replyToSend) {

        Call<PostReply> call = B2Application.getApi().getPostReplyService().create(replyToSend);

        call.enqueue(new Callback<PostReply>() {
            @Override
            public void onResponse(Call<PostReply> call, Response<PostReply> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) dialog.dismiss();
                    // After dismissing the dialog, nothing more is done if the fragment has left
                    // its activity, since the toast and the host both need it.
                    if (getActivity() == null) return;
                    Toast.makeText(getContext(), R.string.post_reply_add_text, Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ForumPostViewerActivity mForumPostViewerActivity = (ForumPostViewerActivity) getActivity();
                        // The host is cast to ForumPostViewerActivity, so any other host throws
                        // ClassCastException.
                        mForumPostViewerActivity.viewPost(postId);
                    }
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(Call<PostReply> call, Throwable t) {
                requestFailure(t);
            }
        });
    }

    private void sendPostReplyEdited(PostReplyEdit replyEdit) {

        Call<PostReplyEdit> call = B2Application.getApi().getPostReplyService().update(replyId, replyEdit);

        call.enqueue(new Callback<PostReplyEdit>() {
            @Override
            public void onResponse(Call<PostReplyEdit> call, Response<PostReplyEdit> response) {
                if (response.isSuccessful()) {
                    if (dialog != null) dialog.dismiss();
                    if (getActivity() == null) return;
                    Toast.makeText(getContext(), R.string.post_reply_changed_text, Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ForumPostViewerActivity mForumPostViewerActivity = (ForumPostViewerActivity) getActivity();
                        mForumPostViewerActivity.viewPost(postId);
                    }
                } else {
                    responseFailure();
                }
            }

            @Override
            public void onFailure(Call<PostReplyEdit> call, Throwable t) {
                requestFailure(t);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Integer> getUsersListed() {
        // Each chip id is turned to a string and parsed, so a non-numeric id throws
        // NumberFormatException; no selection yields an empty list.
        List<Chip> mChipList = (List<Chip>) chips.getSelectedChipList();
        ArrayList<Integer> result = new ArrayList<>();
        if (mChipList != null) {
            for (Chip chip : mChipList) {
                result.add(Integer.parseInt(chip.getId().toString()));
            }
        }
        return result;
    }

    private boolean isValid() {
        boolean valid = true;
        // TextUtils.isEmpty checks only for length 0, so text of spaces passes; a previous error
        // mark is cleared when the text is valid.
        if (TextUtils.isEmpty(post_textarea.getText().toString())) {
            post_textarea.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            post_textarea.setError(null);
        }
        return valid;
    }

    /**
     * Used when the server answered with a non-success status, as opposed to requestFailure, used
     * when the call itself failed.
     */
    private void responseFailure() {
        if (dialog != null) dialog.dismiss();
        if (getActivity() == null) return;
        Toast.makeText(getContext(), getString(R.string.message_error_response), Toast.LENGTH_LONG).show();
    }

    private void requestFailure(Throwable t) {
        if (dialog != null) dialog.dismiss();
        if (getActivity() == null) return;
        Toast.makeText(getContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
    }

}
