/*
 * Drives the SDK end to end inside Robolectric against a loopback LogServer. It points the
 * singleton at the server's upload and download URLs and starts logging. It then runs the
 * scheduled job by hand, waits until the server has stored at least one POST body, and prints what
 * arrived.
 */
package jp.co.lorrara.networkconnectivity.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrara.networkconnectivity.lib.service.NetworkTestingJobScheduleService;
import logserver.LogServer;

/**
 * The README's SDK example (mvn -q test -Dtest=SdkExample): points the SDK at the stand-in log
 * server, starts logging at once, runs the job as the host would, and prints what the server
 * received. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sticky battery intent is in place before the SDK starts, so a battery reading taken
        // while logging finds level 80 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The server answers the download URL with a 4096-byte body.
        LogServer server = new LogServer(4096);
        NetworkConnectivity sdk = NetworkConnectivity.getInstance(app);
        sdk.setServerUrl(server.serverUrl());
        sdk.setDownloadUrl(server.downloadUrl());
        sdk.setLogUnsendLimit(2);
        sdk.startLogging();
        sdk.startLoggingAtOnce();
        // Runs the work that the start calls posted to the main looper; the pending job is looked
        // up only after this.
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NetworkTestingJobScheduleService service = Robolectric.setupService(NetworkTestingJobScheduleService.class);
        // Job id 2 must already be pending from the start calls, and the job is run by calling
        // onStartJob directly with parameters built from it.
        service.onStartJob(NetworkConnectivityTest.params(scheduler.getPendingJob(2)));
        // Polls every 50 ms for at most 200 rounds, about 10 seconds, and stops at the first POST,
        // so later posts may still be in flight when the list is printed.
        for (int i = 0; i < 200 && server.received().isEmpty(); i++) {
            Thread.sleep(50);
        }
        System.out.println("The log server received " + server.received().size() + " post(s):");
        for (String body : server.received()) {
            System.out.println(body);
        }
        server.stop();
    }
}
