/*
 * Reports failed calls: each show overload first logs at error level through its matching log
 * overload, then shows a long toast. HTTP failures toast a fixed response error, throwables a
 * fixed unknown error, and the message variant the caller's own text. All callers share one lazily
 * created instance.
 */
package br.com.dalrevo.b2news.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import br.com.dalrevo.b2news.R;

import retrofit2.Response;

/**
 * Logs failed calls and tells the user about them with a toast.
 */
public class ErrorManager {

    private static ErrorManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    public void log(String tag, Response<?> response) {
        Log.e(tag, "HTTP " + response.code() + " " + response.message());
    }

    public void log(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public void log(String tag, Throwable t) {
        // String.valueOf turns a null throwable message into the text "null" instead of passing
        // null on.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void show(Context context, String tag, Response<?> response) {
        log(tag, response);
        // The null check comes before getString, so a null context skips the string lookup as well
        // as the toast.
        toast(context, context == null ? null : context.getString(R.string.message_error_response));
    }

    public void show(Context context, String tag, Throwable t) {
        log(tag, t);
        toast(context, context == null ? null : context.getString(R.string.message_error_unknown));
    }

    public void show(Context context, String tag, String message, Throwable t) {
        log(tag, message, t);
        toast(context, message);
    }

    private void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
