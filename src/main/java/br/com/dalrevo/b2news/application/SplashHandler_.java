/*
 * Each getInstance_ call builds a new SplashHandler, taking its application from B2Application_'s
 * static instance and its context from the argument.
 */
package br.com.dalrevo.b2news.application;

import android.content.Context;

public final class SplashHandler_ extends SplashHandler {

    private Context context_;

    private SplashHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static SplashHandler_ getInstance_(Context context) {
        return new SplashHandler_(context);
    }

    private void init_() {
        this.application = B2Application_.getInstance();
        this.context = context_;
    }
}
