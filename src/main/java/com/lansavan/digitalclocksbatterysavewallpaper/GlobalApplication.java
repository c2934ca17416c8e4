package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Application;

public class GlobalApplication extends Application {
    public static GlobalApplication instance = null;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
