/*
 * Full-screen dialog for creating a group chat: the user types a group name, picks participants
 * through a contacts dialog and may set a group picture from the camera or gallery. One
 * CreateChatRequest lives as long as the fragment and is filled in place: the contacts dialog sets
 * the participant ids, and OK adds the title and type. That request and this fragment's dialog are
 * then handed to the IOnClickCreateChat callback; the fragment neither sends the request nor
 * dismisses itself. Each picture action first checks its permission. When a runtime request is
 * needed the action stops there and is resumed from onRequestPermissionsResult, and the chosen
 * image arrives in onActivityResult.
 */
package br.com.dalrevo.b2news.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.components.RoundedImageView;
import br.com.dalrevo.b2news.fragments.dialog.ChatContactsDialogFragment;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.models.enums.EnumEditMode;
import br.com.dalrevo.b2news.rest.request.CreateChatRequest;
import br.com.dalrevo.b2news.util.AlertUtils;
import br.com.dalrevo.b2news.util.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChatNewGroupFragment extends DialogFragment {

    /**
     * The request codes tell the camera and gallery results apart in onActivityResult, and the two
     * permission prompts apart in onRequestPermissionsResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private static final int CAMERA_REQUEST = 1888;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 3;

    private RelativeLayout fragment_chat_new_group_container = null;
    private EditText fragment_chat_new_group__edittext_groupname = null;
    private RoundedImageView fragment_chat_new_group__imageview_image = null;
    private ImageView fragment_chat_new_group__imageview_action_photo = null;
    private Button fragment_chat_new_group__button_addpeople = null;
    private Button fragment_chat_new_group__button_cancel = null;
    private Button fragment_chat_new_group__button_ok = null;

    private AppContext appContext = null;
    private Conversation newConversation = null;

    /**
     * Set to true once a camera or gallery image has been placed in the group picture view.
     */
    private boolean changedGroupPhoto = false;

    /**
     * Created empty in the constructor and filled in place: the participants by the contacts
     * dialog, the title and type by validForm. The same instance is passed to the callback on
     * every successful OK.
     */
    private CreateChatRequest createChatRequest;
    private IOnClickCreateChat onClickCreateChat = null;

    /**
     * The listener is kept only in a field, not in the fragment arguments, so an instance made
     * through the no-argument constructor has none; the OK handler checks for null.
     */
    public static ChatNewGroupFragment newInstance(IOnClickCreateChat onClickCreateChat) {
        ChatNewGroupFragment chatNewGroupFragment = new ChatNewGroupFragment();
        chatNewGroupFragment.onClickCreateChat = onClickCreateChat;
        return chatNewGroupFragment;
    }

    public ChatNewGroupFragment() {
        this.createChatRequest = new CreateChatRequest();
    }

    public interface IOnClickCreateChat {
        void onClickCreateChat(Dialog dialog, CreateChatRequest createChatRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_chat_new_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside touches don't close the dialog; it closes through Cancel or
        // through whoever receives the dialog in the create callback.
        setCancelable(false);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        initComponent(view, savedInstanceState);
        initData();
    }

    protected void initComponent(View view, Bundle savedInstanceState) {

        fragment_chat_new_group_container = view.findViewById(R.id.fragment_chat_new_group_container);
        fragment_chat_new_group__edittext_groupname = view.findViewById(R.id.fragment_chat_new_group__edittext_groupname);
        fragment_chat_new_group__imageview_image = view.findViewById(R.id.fragment_chat_new_group__imageview_image);
        fragment_chat_new_group__imageview_action_photo = view.findViewById(R.id.fragment_chat_new_group__imageview_action_photo);
        fragment_chat_new_group__button_addpeople = view.findViewById(R.id.fragment_chat_new_group__button_addpeople);
        fragment_chat_new_group__button_cancel = view.findViewById(R.id.fragment_chat_new_group__button_cancel);
        fragment_chat_new_group__button_ok = view.findViewById(R.id.fragment_chat_new_group__button_ok);

        initListeners();
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen in both directions, on every resume and
        // before calling super.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void initListeners() {

        // Opens the contacts picker; each save replaces the participant list rather than adding to
        // it.
        fragment_chat_new_group__button_addpeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (newConversation == null) {
                    newConversation = new Conversation();
                }

                showAddPeopleFragment();
            }
        });

        fragment_chat_new_group__button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // Validation runs first and also writes the title and type into the request, so the
        // callback only ever gets a request with a non-empty name and at least one participant.
        fragment_chat_new_group__button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validForm() && onClickCreateChat != null)
                    onClickCreateChat.onClickCreateChat(getDialog(), createChatRequest);
            }
        });

        fragment_chat_new_group__imageview_action_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editGroupImage();
            }
        });
    }

    protected void initData() {

    }

    public void showAddPeopleFragment() {

        // The picker runs in ADD mode; its save callback stores the selected ids and closes only
        // the picker's own dialog, leaving this one open.
        final ChatContactsDialogFragment chatContactsDialogFragment = ChatContactsDialogFragment.newInstance(EnumEditMode.ADD, new ChatContactsDialogFragment.IOnClickSave() {
            @Override
            public void onClickSave(Dialog dialog, List<Integer> ids, boolean status) {

                createChatRequest.setParticipants(ids);
                dialog.dismiss();
            }
        });

        // Shown through getFragmentManager, tagged with the picker's simple class name.
        chatContactsDialogFragment.show(getFragmentManager(), chatContactsDialogFragment.getClass().getSimpleName());
    }

    private boolean validForm() {
        // An empty name sets an inline error on the field and returns before anything is written
        // to the request.
        if (StringUtils.isNullOrEmpty(fragment_chat_new_group__edittext_groupname.getText().toString())) {
            fragment_chat_new_group__edittext_groupname.setError(getString(R.string.msg_field_required));
            return false;
        }

        // The title and type are written before the participant check, so a failed check still
        // leaves them in the request; the next OK writes them again. The type is the fixed value
        // "G" for every request built here.
        createChatRequest.setTitle(fragment_chat_new_group__edittext_groupname.getText().toString());
        createChatRequest.setType("G");

        // A null or empty participant list, as when Add people was never saved, shows an alert
        // instead, and the callback is not called.
        if (createChatRequest.getParticipants() == null || createChatRequest.getParticipants().size() <= 0) {
            AlertUtils.presentAlert(getContext(), getString(R.string.app_name), "Necessário adicionar participante(s)");
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result carries a bitmap under the "data" extra of the returned intent, which is
        // shown directly without going through storage.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            fragment_chat_new_group__imageview_image.setImageBitmap(photo);
            changedGroupPhoto = true;
        }

        // A gallery result carries a content Uri. The stream is opened through the content
        // resolver and decoded, and try-with-resources closes it either way. An IOException is
        // only printed, leaving the previous image and the flag unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            Bitmap image = null;

            try (InputStream in = getActivity().getContentResolver().openInputStream(selectedImage)) {
                image = BitmapFactory.decodeStream(in);
                fragment_chat_new_group__imageview_image.setImageBitmap(image);
                changedGroupPhoto = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Resumes the action that verifyCamera or verifyStorage stopped; a denial or an empty
        // result array does nothing.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:

                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    takePictureFromCam();
                }

                break;

            case REQUEST_STORAGE_PERMISSION:

                // Only the first entry, the one for READ_EXTERNAL_STORAGE, decides whether the
                // gallery opens.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    takePictureFromGallery();
                }
                break;
        }
    }

    /**
     * Camera is the positive button and gallery the negative one; each callback starts its action
     * before dismissing the chooser.
     */
    private void editGroupImage() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.pic_choose_question));

        builder.positiveText(getResources().getString(R.string.camera));
        builder.negativeText(getResources().getString(R.string.gallery));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                takePictureFromGallery();
                dialog.dismiss();
            }
        });

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                takePictureFromCam();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void takePictureFromCam() {

        // When permission is missing this returns after requesting it, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (!verifyCamera()) {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void takePictureFromGallery() {

        // Same pattern as the camera path: a missing permission stops here, and the grant callback
        // reopens the gallery.
        if (!verifyStorage()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private boolean verifyCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (B2Application.isCameraPermissionGranted(getContext())) {

                // Permission has already been granted
                return true;
            }
            else {

                // Permission is not granted, request it
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

                // False makes the caller stop. Since the fragment's own requestPermissions was
                // used, the answer comes to this fragment's onRequestPermissionsResult.
                return false;
            }
        }else {

            // Runtime permissions don't apply before Android M
            return true;
        }
    }

    private boolean verifyStorage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both read and write must already be granted to skip the prompt; otherwise both are
            // requested together.
            if (B2Application.isWriteExternalStoragePermissionGranted(getContext())
                    && B2Application.isReadExternalStoragePermissionGranted(getContext())) {

                // Permission has already been granted
                return true;
            }
            else {

                // Permission is not granted, request it
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                return false;
            }
        }else {

            // Runtime permissions don't apply before Android M
            return true;
        }
    }

    /**
     * Hides the fragment currently in the signup container and replaces it with the given one. The
     * transaction goes on the back stack under the fragment's canonical class name, so Back
     * restores the previous fragment.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // hide parent fragment
        transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container));

        // add / replace fragment
        transaction.replace(R.id.activity_signup__framelayout_fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();

        // Runs the committed transaction right away instead of on a later main-loop pass.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
