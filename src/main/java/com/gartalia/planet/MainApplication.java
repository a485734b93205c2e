/*
 * Keeps a static reference to the running Application, set in the constructor and again in
 * onCreate.
 */
package com.gartalia.planet;

import android.app.Application;

public class MainApplication extends Application {

    public static MainApplication INSTANCE = null;

    public MainApplication() {
        super();
        INSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
