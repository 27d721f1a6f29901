/*
 * Shows a titled alert at once with the platform's OK label; the null click listener means OK only
 * closes the dialog.
 */
package br.com.dalrevo.b2news.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertUtils {

    public static void presentAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
