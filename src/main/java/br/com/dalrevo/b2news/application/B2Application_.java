/*
 * Application subclass that publishes itself as a static instance, then runs init and creates the
 * SplashHandler before the superclass onCreate.
 */
package br.com.dalrevo.b2news.application;

public final class B2Application_ extends B2Application {

    private static B2Application INSTANCE_;

    public static B2Application getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Set first, because SplashHandler_ reads getInstance() while it is being built in init_.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        init();
        this.splashHandler = SplashHandler_.getInstance_(this);
    }
}
