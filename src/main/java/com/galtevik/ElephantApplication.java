/*
 * Starts the analytics library once, with the application context and app key, when the process is
 * created.
 */
package com.galtevik;

import android.app.Application;

import com.jalterel.data.ElephantLib;

public class ElephantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ElephantLib.init(this, "YOUR_ELEPHANT_APP_KEY");

    }
}
