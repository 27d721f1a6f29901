/*
 * Lets the user type a reply to one message and send it. Once the views are bound, init applies
 * the company's action-button colours. Tapping send checks that the text is not empty, shows a
 * progress dialog and posts a MessageReply carrying the message id and text. On success the host
 * MessageViewerActivity reloads the message details; an error or a failure dismisses the dialog
 * and shows a toast.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.MessageViewerActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.MessageReply;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageReplyFragment
        extends Fragment {

    private static final String TAG = "MessageReplyFragment";

    EditText messageReply_textarea;

    Button messageReply_send;

    private ProgressDialog dialog;

    /**
     * Filled from the fragment arguments. It is sent as the reply's id string and also used to
     * reload the details.
     */
    Integer messageId;

    B2Application application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application must already be set when this runs; the subclass assigns it before calling
        // this onCreate.
        application.registerContentEvent(TAG, getString(R.string.event_description_message_activity), "internal_page");
    }

    void init() {

        applyStyle();
    }

    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        // With no appearance configured, the button keeps the colours from its layout.
        if (appearance == null) return;

        // Color.parseColor takes strings such as "#FF0000" and throws IllegalArgumentException on
        // a value it cannot parse.
        int bgColor = Color.parseColor(appearance.getColorActionButtonBg());
        int fgColor = Color.parseColor(appearance.getColorActionButtonText());

        messageReply_send.setBackgroundColor(bgColor);
        messageReply_send.setTextColor(fgColor);
    }

    void onSendMessageClick() {
        // Invalid input stops here, before any dialog is shown or request is sent.
        if (!isValid()) {
            return;
        }
        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.sending));
        dialog.show();

        MessageReply messageReply = new MessageReply();
        messageReply.setMessageId(messageId.toString());
        messageReply.setMessage(messageReply_textarea.getText().toString());

        B2Application.getApi().getMessageReplyService().create(messageReply).enqueue(new Callback<MessageReply>() {
            @Override
            public void onResponse(Call<MessageReply> call, Response<MessageReply> response) {
                // The callback can arrive after the fragment is detached. Without an activity,
                // getString and the cast below could not work, so it returns early.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getContext(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                    // The host must be a MessageViewerActivity, or the cast throws
                    // ClassCastException.
                    if (getActivity() != null) {
                        ((MessageViewerActivity)getActivity()).loadMessageDetails(messageId);
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getContext(), getString(R.string.message_error_response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageReply> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean isValid() {
        boolean isValid = true;
        // Only zero-length text is rejected, so whitespace alone passes. Valid input clears any
        // earlier error.
        if (TextUtils.isEmpty( messageReply_textarea.getText().toString() )) {
            messageReply_textarea.setError(getString(R.string.error_field_required));
            isValid = false;
        } else {
            messageReply_textarea.setError(null);
        }
        return isValid;
    }

}
