/*
 * Form for writing a new message: subject, body, an optional category, an optional extra field and
 * an optional photo. init applies the company colours and shows or hides parts according to
 * useCategory, extraEnabled and descriptionText. The category spinner is filled by loadCategories.
 * onImageClick starts a picker, and onActivityResult saves the chosen bitmap as a JPEG in the
 * app's pictures directory, kept in mCurrentPhoto. onSendMessageClick validates the form and posts
 * the message. When a photo is set it then uploads it against the new message's id through
 * uploadPhoto, and both steps share one progress dialog. Either path clears the form when
 * everything succeeds.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.Message;
import br.com.dalrevo.b2news.rest.model.MessageCategory;
import br.com.dalrevo.b2news.rest.model.PictureUploadResponse;
import br.com.dalrevo.b2news.rest.service.MessageService;
import br.com.dalrevo.b2news.util.ImagePicker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends Fragment{

    private static final String TAG = "MessageFragment";

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_PICK_IMAGE = 1942;

    B2Application application;

    /**
     * When true, isValid requires a real category and init loads the category list.
     */
    boolean useCategory = true;

    /**
     * When false, the extra field is hidden and left out of the sent message.
     */
    boolean extraEnabled = true;

    /**
     * An empty value hides the description TextView in init.
     */
    String descriptionText = "";

    String extraCaption = "";

    TextView description;
    EditText message;
    EditText subject;

    EditText extra;

    ImageView image_button;

    ImageView photo;

    LinearLayout content_message_layout_photo_add;

    ConstraintLayout content_message_layout_photo_view;

    Button content_message_send;

    MaterialBetterSpinner message_content__spinner_category;

    /**
     * After a successful load, index 0 holds the placeholder and the server's categories follow,
     * in the spinner's order.
     */
    private List<MessageCategory> categories;

    /**
     * One dialog spans both the create call and the photo upload. It is dismissed by whichever
     * step ends the send.
     */
    private ProgressDialog dialog;

    /**
     * Null until the user taps a spinner item.
     */
    private MessageCategory selectedCategory;

    /**
     * Needs the view fields bound first. applyStyle runs before loadCategories, so a later empty
     * category result can still disable the spinner that applyStyle enabled.
     */
    void init() {

        applyStyle();

        if (useCategory) {
            loadCategories();
        } else {
            message_content__spinner_category.setVisibility(View.GONE);
        }

        if (extraEnabled) {
            extra.setHint(extraCaption);
        } else {
            extra.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the description.
        if (TextUtils.isEmpty(descriptionText)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(descriptionText);
        }

    }

    /**
     * Asynchronous: the spinner stays empty until the callback calls fillSpinnerCategories. If the
     * call fails, the user sees a toast and the spinner stays empty.
     */
    private void loadCategories() {
        B2Application.getApi().getMessageService().listCategories().enqueue(
                new Callback<Collection<MessageCategory>>() {
                    @Override
                    public void onResponse(Call<Collection<MessageCategory>> call, Response<Collection<MessageCategory>> response) {
                        if (response.isSuccessful()) {
                            categories = response.body().getItems();
                            // A placeholder with id "0" is inserted at index 0 so spinner
                            // positions match list indexes. isValid does not take it as a chosen
                            // category. getItems() must return a mutable list for the insert to
                            // work.
                            categories.add(0, new MessageCategory("0", getString(R.string.choose)));
                            fillSpinnerCategories();
                        } else {
                            Toast.makeText(getContext(), "Erro ao buscar categorias", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Collection<MessageCategory>> call, Throwable t) {
                        Toast.makeText(getContext(), "Erro ao buscar categorias", Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                }
        );
    }

    /**
     * Returns without styling when the config has no Appearance. Each colour string must be
     * parseable by Color.parseColor, and the spinner is made usable here regardless of how many
     * categories later load.
     */
    private void applyStyle(){
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if(appearance == null){
            return;
        }
        int colorBg = Color.parseColor(appearance.getColorActionButtonBg());
        int colorIcon = Color.parseColor(appearance.getColorActionButtonIcon());
        int colorText = Color.parseColor(appearance.getColorActionButtonText());

        image_button.setBackgroundColor(colorBg);
        image_button.setColorFilter(colorIcon);
        content_message_send.setBackgroundColor(colorBg);
        content_message_send.setTextColor(colorText);

        message_content__spinner_category.setFocusable(true);
        message_content__spinner_category.setFocusableInTouchMode(true);
        message_content__spinner_category.setClickable(true);
        message_content__spinner_category.setEnabled(true);
        message_content__spinner_category.setTextColor(colorBg);
        message_content__spinner_category.setHintTextColor(colorBg);
        message_content__spinner_category.setUnderlineColor(colorBg);
        message_content__spinner_category.setHighlightColor(colorBg);
    }

    /**
     * The picked image comes back through onActivityResult with REQUEST_PICK_IMAGE as the request
     * code.
     */
    void onImageClick() {
        startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), REQUEST_PICK_IMAGE);
    }

    /**
     * Hides the preview and forgets the photo, so a later send does not upload it.
     */
    void onRemovePhotoClick() {
        // Resource 0 clears the image shown in the preview.
        photo.setImageResource(0);
        content_message_layout_photo_add.setVisibility(View.VISIBLE);
        content_message_layout_photo_view.setVisibility(View.GONE);
        mCurrentPhoto = null;
    }

    /**
     * Returns at once when validation fails, so no dialog is opened for an invalid form.
     */
    void onSendMessageClick() {

        if (!isValid()) {
            return;
        }
        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.sending));
        dialog.show();

        Message message = new Message();
        message.setSubject(subject.getText().toString());
        message.setMessage(this.message.getText().toString());
        // With useCategory false the selection may stay null, and the message is then sent with no
        // category id.
        if (selectedCategory != null) {
            message.setCategoryId(selectedCategory.getId());
        }
        if (extraEnabled) {
            message.setExtra(extra.getText().toString());
        }
        B2Application.getApi().getMessageService().create(message).enqueue(
                new Callback<Message>() {
                    @Override
                    public void onResponse(Call<Message> call, Response<Message> response) {
                        // When the view is gone the callback returns before any UI work.
                        if (getView() == null) return;
                        if (response.isSuccessful()) {
                            // The photo decides the path. Without one the send ends here. With one
                            // the dialog stays open and the upload reports the final result.
                            if (MessageFragment.this.mCurrentPhoto == null) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                application.registerContentEvent(TAG, getString(R.string.event_description_message_sent), "message_sent");

                                Toast.makeText(getContext(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                                clearForm();
                            } else {
                                // The created message's id from the response body becomes the
                                // target of the picture upload.
                                uploadPhoto(response.body().getId());
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(getContext(), getString(R.string.message_error_response), Toast.LENGTH_LONG).show();
                            Log.e(TAG, response.code() + " - " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Message> call, Throwable t) {
                        // Network failure: the user sees a toast, the error is logged and
                        // recorded, and the form keeps its content for another try.
                        if (getView() == null) return;
                        Toast.makeText(getContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Error sendind message: ", t);
                        FirebaseCrashlytics.getInstance().recordException(t);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
        );

    }

    /**
     * Reuses the open progress dialog. An HTTP error is reported as such and keeps the form.
     */
    private void uploadPhoto(String id) {
        // Changes the wording of the dialog that onSendMessageClick opened, so the user sees the
        // upload phase.
        if (dialog != null) {
            dialog.setMessage(getString(R.string.uploading_picture));
            dialog.show();
        }

        MessageService messageService = B2Application.getApi().getMessageService();
        // The JPEG written in onActivityResult goes out under the form field name "file".
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), mCurrentPhoto);
        // The part's file name is the temporary name chosen by createPhotoFile.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", mCurrentPhoto.getName(), requestFile);

        messageService.uploadMessagePicture(id, body).enqueue(new Callback<PictureUploadResponse>() {
            @Override
            public void onResponse(Call<PictureUploadResponse> call, Response<PictureUploadResponse> response) {
                // At this point the message already exists on the server. A failed upload only
                // reports the error and leaves the form filled.
                if (getView() == null) return;
                if (!response.isSuccessful()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getContext(), getString(R.string.message_error_response), Toast.LENGTH_LONG).show();
                    Log.e(TAG, response.code() + " - " + response.message());
                    return;
                }
                application.registerContentEvent(TAG, getString(R.string.event_description_message_sent), "message_sent");
                Toast.makeText(getContext(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                // clearForm also nulls mCurrentPhoto, so the next send goes without a photo unless
                // a new one is picked.
                clearForm();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<PictureUploadResponse> call, Throwable t) {
                if (getView() == null) return;
                Toast.makeText(getContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
                Log.e(TAG, "Error uploading picture: ", t);
                FirebaseCrashlytics.getInstance().recordException(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Null when no photo is chosen. onSendMessageClick checks it to decide whether to call
     * uploadPhoto.
     */
    private File mCurrentPhoto;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code go to the superclass.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // A null bitmap means there is nothing to use. The method returns and leaves any
                // earlier photo in place.
                final Bitmap bitmap = ImagePicker.getImageFromResult(getContext(), resultCode, intent);
                if (bitmap == null) {
                    return;
                }
                try {
                    // A new temporary file is created for each pick and replaces the reference to
                    // the previous one.
                    mCurrentPhoto = createPhotoFile();
                    if (mCurrentPhoto != null) {
                        content_message_layout_photo_add.setVisibility(View.GONE);
                        content_message_layout_photo_view.setVisibility(View.VISIBLE);
                        // The stream is closed by try-with-resources before the preview loads the
                        // file, so the JPEG is fully written first.
                        try (FileOutputStream out = new FileOutputStream(mCurrentPhoto)) {
                            // Quality 100 is the highest JPEG setting for Bitmap.compress.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        B2Application.getApi().picasso(getContext())
                                .load(mCurrentPhoto)
                                .into(photo);
                    } else {
                        Toast.makeText(getContext(), R.string.error_saving_photo, Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error loading photo: ", e);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private File createPhotoFile() throws IOException {
        // The prefix takes the form message_<yyyyMMdd_HHmmss>_. createTempFile adds a unique part
        // and the ".jpg" suffix, so two picks in the same second still get different files.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "message_" + timestamp + "_";
        // getExternalFilesDir returns null when shared storage is unavailable. The caller then
        // shows error_saving_photo.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            return null;
        }
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Builds display names in list order, so spinner position n maps to categories index n. The
     * spinner is disabled when there is no list or it is empty.
     */
    private void fillSpinnerCategories() {
        try {
            final List<MessageCategory> list = categories;
            List<String> displayList = new ArrayList<String>();
            if (list != null && list.size() > 0) {
                message_content__spinner_category.setEnabled(true);
                for (int i = 0; i < list.size(); i++) {
                    displayList.add(list.get(i).getName());
                }
                ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_dropdown_item, displayList);
                message_content__spinner_category.setAdapter(listAdapter);

                message_content__spinner_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps are read through the click listener, so the placeholder at position
                        // 0 selects the id "0", which isValid rejects.
                        selectedCategory = list.get(position);
                    }
                });
            } else {
                message_content__spinner_category.setFocusable(false);
                message_content__spinner_category.setFocusableInTouchMode(false);
                message_content__spinner_category.setClickable(false);
                message_content__spinner_category.setEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "fillSpinnerCategories: ", e);
        }
    }

    /**
     * Checks every field without stopping early, so all errors show at once. For example, with a
     * category picked but empty subject and body, both fields get error_field_required and the
     * result is false. A field that is filled has its earlier error cleared.
     */
    private boolean isValid() {
        boolean valid = true;
        if (useCategory && (selectedCategory == null || "0".equals(selectedCategory.getId()))) {
            Toast.makeText(getContext(), R.string.error_category, Toast.LENGTH_LONG).show();
            valid = false;
        }

        if (TextUtils.isEmpty(subject.getText().toString())) {
            subject.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            subject.setError(null);
        }

        if (TextUtils.isEmpty(message.getText().toString())) {
            message.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            message.setError(null);
        }
        return valid;
    }

    /**
     * Resets text and photo but keeps the selected category and the spinner's state.
     */
    private void clearForm() {
        subject.setText(null);
        message.setText(null);
        extra.setText(null);
        photo.setImageDrawable(null);
        content_message_layout_photo_add.setVisibility(View.VISIBLE);
        content_message_layout_photo_view.setVisibility(View.GONE);
        mCurrentPhoto = null;
    }

    /**
     * Records a page-view event each time the fragment is created. application must already be
     * assigned when this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application.registerContentEvent(TAG, getString(R.string.event_description_message_activity), "internal_page");
    }
}
