/*
 * Lists the files attached to a forum post and lets the user attach a new image to it. After the
 * views are bound, initFragment connects the adapter to the list, starts the refresh spinner and
 * loads the files through the post service; pull-to-refresh and each successful upload call
 * loadTopicFiles again. Tapping the send area opens an image picker, onActivityResult writes the
 * chosen bitmap as a JPEG into the app's external pictures directory, and uploadFile sends it as a
 * multipart request behind a blocking progress dialog. The flags theLastListWasEmpty and
 * alreadyGetListFiles persist across loads and make the first non-empty result after an empty one
 * rebuild the fragment once.
 */
package br.com.dalrevo.b2news.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity;
import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.adapter.ForumPostFilesAdapter;
import br.com.dalrevo.b2news.rest.model.Appearance;
import br.com.dalrevo.b2news.rest.model.Collection;
import br.com.dalrevo.b2news.rest.model.ForumPostFile;
import br.com.dalrevo.b2news.rest.model.PictureUploadResponse;
import br.com.dalrevo.b2news.rest.service.ForumPostService;
import br.com.dalrevo.b2news.util.ErrorManager;
import br.com.dalrevo.b2news.util.ImagePicker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to show the files of a post
 */
@EFragment(R.layout.fragment_forum_post_files)
public class ForumPostFilesFragment extends Fragment {

    private static final String TAG = ForumPostFilesFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the picker's result.
     */
    private static final int REQUEST_PICK_FILE = 1991;

    @ViewById(android.R.id.list)
    ListView mList;
    @ViewById(R.id.empty_view)
    View emptyView;
    @ViewById(R.id.fragment_post_files_swipe_container)
    SwipeRefreshLayout mSwipe;

    @Bean
    protected ForumPostFilesAdapter mAdapter;

    @FragmentArg
    String postId;

    @App
    B2Application application;
    /**
     * Set when a load returns zero items; together with alreadyGetListFiles it decides whether the
     * next non-empty load rebuilds the view.
     */
    private boolean theLastListWasEmpty = false;
    private boolean alreadyGetListFiles = false;
    @ViewById(R.id.fragment_forum_post_files_send)
    LinearLayout new_file;
    @ViewById(R.id.fragment_post_files_ic_1)
    ImageView new_file_ic_1;

    @AfterViews
    void initFragment() {
        // The ListView shows emptyView on its own whenever the adapter reports no items.
        mList.setEmptyView(emptyView);
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mAdapter.init(getActivity());
        mList.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopicFiles();
            }
        });
        // Setting the spinner from code does not fire the refresh listener, so the first load is
        // started explicitly; both callbacks of loadTopicFiles turn the spinner off.
        mSwipe.setRefreshing(true);
        loadTopicFiles();
        applyStyle();
    }

    private void applyStyle() {
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        // Without a company appearance the icon keeps the tint from its layout.
        if(appearance == null ) return;


        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        int colorActionButtons = Color.parseColor(appearance.getColorActionButtonBg());
        new_file_ic_1.setColorFilter(colorActionButtons);




    }

    @Click(R.id.fragment_forum_post_files_send)
    void onSendFileClick() {
        Intent intent = ImagePicker.getPickImageIntent(getActivity());
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    @Click(R.id.fragment_forum_post_files_go_topic)
    void onGoTopicClick() {
        // The host is cast to ForumPostViewerActivity, so this fragment must live in that
        // activity, and postId must be a decimal integer for parseInt.
        if (getActivity() != null) {
            ((ForumPostViewerActivity) getActivity()).viewPost(Integer.parseInt(postId));
        }
    }
    private void reloadFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching and reattaching the same instance destroys and recreates its view, which runs
        // onViewChanged and initFragment again and so starts another load with the layout's
        // original visibility restored.
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    public void loadTopicFiles(){

        ForumPostService postService = B2Application.getApi().getPostService();
        postService.getPostFiles(postId).enqueue(new Callback<Collection<ForumPostFile>>() {
            @Override
            public void onResponse(Call<Collection<ForumPostFile>> call, Response<Collection<ForumPostFile>> response) {
                // The view may be gone by the time the answer arrives.
                if (mSwipe == null) return;
                if(response.isSuccessful()){

                    // Trace: load 1 returns 0 items, so theLastListWasEmpty becomes true and the
                    // list is hidden; after an upload load 2 returns 1 item, the fragment rebuilds
                    // once and alreadyGetListFiles becomes true, so later empty-to-non-empty
                    // changes do not rebuild it again.
                    if(theLastListWasEmpty && !alreadyGetListFiles){
                        reloadFragment();
                        alreadyGetListFiles = true;
                    }

                    // Cleared before the count check, so the flag reflects only the latest load.
                    theLastListWasEmpty = false;
                    mAdapter.setList(response.body().getItems());
                    mAdapter.notifyDataSetChanged();

                    // An empty result hides the whole swipe container, not just the list, and
                    // shows the empty view.
                    if (mAdapter.getCount() == 0) {
                        theLastListWasEmpty = true;
                        mSwipe.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if(mSwipe != null) mSwipe.setRefreshing(false);
                } else {
                    // Server errors go to ErrorManager with the raw response; the list keeps
                    // whatever it showed before.
                    ErrorManager.getInstance().show(getActivity(), TAG, response);
                    mSwipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Collection<ForumPostFile>> call, Throwable t) {
                ErrorManager.getInstance().show(getActivity(), TAG, t);
                if (mSwipe != null) mSwipe.setRefreshing(false);
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == REQUEST_PICK_FILE ){
            boolean errorSavingPhoto = false;
            // A null bitmap ends handling silently, without the error toast.
            Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
            if (bitmap == null) {
                return;
            }

            try {
                File photoFile = this.createPhotoFile();
                if (photoFile != null) {
                    // try-with-resources closes the stream before uploadFile reads the file; 90 is
                    // the JPEG quality on a 0 to 100 scale.
                    try (FileOutputStream out = new FileOutputStream(photoFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    uploadFile(photoFile);

                } else {
                    // getExternalFilesDir returns null when shared storage is unavailable, which
                    // createPhotoFile passes on as null.
                    errorSavingPhoto = true;
                }
            } catch (IOException e) {
                ErrorManager.getInstance().log(TAG, e);
                errorSavingPhoto = true;
            }

            if (errorSavingPhoto) {
                Toast.makeText(getActivity(), R.string.error_saving_photo, Toast.LENGTH_LONG).show();
            }

            // Returning here keeps the picker's result from also reaching the superclass handler.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private File createPhotoFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "file_" + timeStamp;
        // Needs an attached activity; this runs from onActivityResult, where the fragment is
        // attached.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (storageDir == null) {
            return null;
        }

        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


    /**
     * Upload a file to the post
     */
    private void uploadFile(File file) {

        // The dialog cannot be cancelled, so it blocks input until one of the two callbacks
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        // create upload service client
        ForumPostService postService = B2Application.getApi().getPostService();

        // The file is sent with type image/jpeg as form field "file", carrying the temp file's own
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        Call<PictureUploadResponse> call = postService.uploadPostFile(postId, body);
        call.enqueue(new Callback<PictureUploadResponse>() {
            @Override
            public void onResponse(Call<PictureUploadResponse> call, Response<PictureUploadResponse> response) {
                // Dismissed before the view check so the dialog closes even if the view is already
                // gone.
                dialog.dismiss();
                // The view may be gone by the time the answer arrives.
                if (mSwipe == null) return;
                if (!response.isSuccessful()) {
                    ErrorManager.getInstance().show(getActivity(), TAG, response);
                    return;
                }
                Toast.makeText(getActivity(), "Arquivo enviado com sucesso!", Toast.LENGTH_LONG).show();
                // The spinner is set by hand because loadTopicFiles does not start it, and the
                // reload shows the new file.
                mSwipe.setRefreshing(true);
                loadTopicFiles();
            }

            @Override
            public void onFailure(Call<PictureUploadResponse> call, Throwable t) {
                dialog.dismiss();
                // Without an activity there is no context for the toast or getString, so a
                // detached fragment skips reporting.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
                ErrorManager.getInstance().log(TAG, t);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
