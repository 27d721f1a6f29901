/*
 * Keeps the splash screen image and duration in the application's preferences in step with the
 * server. checkSplash asks for the splash metadata of the signed-in user's company, or company 1
 * when no session is authenticated. It stores the duration and calls downloadSplash only when the
 * image id differs from the saved one, and clears both keys when the server reports no image.
 * downloadSplash streams the image into a file named "splash" in the app's files directory and
 * records the id only after the copy finishes, so a failed download is tried again on the next
 * check.
 */
package br.com.dalrevo.b2news.application;

import android.content.Context;

import br.com.dalrevo.b2news.rest.model.Splash;
import br.com.dalrevo.b2news.util.ErrorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashHandler {
    /**
     * Preference key for the id of the image last saved to disk; 0 means no image.
     */
    public static final String SPLASH_IMAGE_ID = "splash_image_id";
    /**
     * Preference key for the splash duration after scaling by 1000.
     */
    public static final String SPLASH_DURATION = "splash_duration";
    B2Application application;
    Context context;

    public void checkSplash() {
        B2Application
                .getApi()
                .getNewsService()
                .getSplash(B2Application.getSessionHandler().isAuthenticated() ?
                        Integer.parseInt(B2Application.getSessionHandler().getCompanyId()) : 1)
                .enqueue(new Callback<Splash>() {
                    @Override
                    public void onResponse(Call<Splash> call, Response<Splash> response) {
                        if (response.isSuccessful()) {
                            Splash splash = response.body();
                            int imageId = splash.getImageFileId();
                            if (imageId != 0) {
                                // The server value is scaled by 1000 and floored, so a duration of
                                // 2.5 is stored as 2500.
                                int duration = (int) Math.floor(splash.getDuration() * 1000);
                                application
                                        .getPreferences()
                                        .edit()
                                        .putInt(SPLASH_DURATION, duration)
                                        .apply();
                                // Compares with the id of the file already on disk, so an
                                // unchanged image is not downloaded again.
                                if (imageId != application.getPreferences().getInt(SPLASH_IMAGE_ID, 0)) {
                                    downloadSplash(imageId);
                                }
                            } else {
                                // An id of 0 means no splash: both keys are reset so the stored
                                // state shows no image.
                                application
                                        .getPreferences()
                                        .edit()
                                        .putInt(SPLASH_IMAGE_ID, 0)
                                        .apply();
                                application
                                        .getPreferences()
                                        .edit()
                                        .putInt(SPLASH_DURATION, 0)
                                        .apply();
                            }
                        }
                        else {
                            // Non-2xx responses are only logged; the stored splash settings stay
                            // as they were.
                            ErrorManager.getInstance().log("ContentValues", response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Splash> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * The request is keyed by company, as in checkSplash; imageId is only recorded once the bytes
     * are on disk.
     */
    public void downloadSplash(final int imageId) {
        B2Application
                .getApi()
                .getNewsService()
                .getSplashImage(B2Application.getSessionHandler().isAuthenticated() ?
                        Integer.parseInt(B2Application.getSessionHandler().getCompanyId()) : 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody img = response.body();
                        // A response without a body writes nothing and leaves the stored id
                        // unchanged.
                        if (img != null) {
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                File path = context.getFilesDir();
                                // Each download overwrites the same file, so only the latest
                                // splash image is kept.
                                File imageFile = new File(path.getPath() + File.separator + "splash");
                                int c;
                                byte[] buffer = new byte[4096];
                                in = img.byteStream();
                                out = new FileOutputStream(imageFile);
                                // Copies in 4096-byte chunks until read returns -1 at the end of
                                // the stream.
                                while ((c = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, c);
                                }
                                out.flush();
                                if (in != null)
                                    in.close();
                                out.close();
                                // Recorded after the streams are closed, so a copy that throws
                                // never marks the image as saved.
                                application
                                        .getPreferences()
                                        .edit()
                                        .putInt(SPLASH_IMAGE_ID, imageId)
                                        .apply();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Also after a failed copy; closing twice does no harm.
                                img.close();
                                try {
                                    if (out != null) out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }
}
