/*
 * Builds a get-content intent for any image type and, once the picker returns, decodes the chosen
 * content into a Bitmap. A cancelled pick, missing data or uri, or a failing stream gives null,
 * and BitmapFactory also gives null for content it can't decode.
 */
package br.com.dalrevo.b2news.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery and decodes the chosen one.
 */
public class ImagePicker {

    public static Intent getPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        // Try-with-resources closes the stream after decoding, even when decoding throws.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
