package com.galtevik;

import android.content.Context;
import android.widget.ListView;

import com.jalterel.data.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qrcode.scanner.qrmaker.R;

/**
 * Starts the app in its host, Robolectric, and prints what it shows: the README's start command
 * (mvn -q test -Dtest=StartApp). Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launches recorded: " + AppSettings.getLaunchCount(app)
                + ", first launch time: " + AppSettings.getFirstLaunchTime(app));
        AddCodeFragment screen = Robolectric.buildActivity(AddCodeFragment.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        System.out.println("Launcher screen " + screen.getClass().getSimpleName() + " lists:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
    }
}
