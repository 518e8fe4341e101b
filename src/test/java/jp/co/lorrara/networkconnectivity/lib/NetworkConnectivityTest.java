package jp.co.lorrara.networkconnectivity.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PersistableBundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import jp.co.lorrara.networkconnectivity.lib.db.LifelogDatabase;
import jp.co.lorrara.networkconnectivity.lib.service.NetworkTestingJobScheduleService;
import jp.co.lorrara.networkconnectivity.lib.service.RestartLoggingReceiver;
import jp.co.lorrara.networkconnectivity.lib.service.NetworkTestingJobService;
import jp.co.lorrara.networkconnectivity.lib.task.AlarmMeasurementTask;
import jp.co.lorrara.networkconnectivity.lib.task.JsonSender;
import jp.co.lorrara.networkconnectivity.lib.task.TransferTask;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;
import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LogServer server;
    private NetworkConnectivity sdk;

    @Before
    public void setUp() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The database stays open across tests in one sandbox: start each test without stored logs.
        LifelogDatabase.deleteByKey(app, "ACTION_LOG");
        // So does the SDK's singleton: each test's application gets its own.
        java.lang.reflect.Field instance = NetworkConnectivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new LogServer(2048);
        sdk = new NetworkConnectivity(app);
        sdk.setServerUrl(server.serverUrl());
        sdk.setDownloadUrl(server.downloadUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the JobParameters the system hands a job, with the job's id and extras. */
    static JobParameters params(JobInfo job) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startLoggingAtOnceRunsAJobThatMeasuresAndSendsToTheServer() throws Exception {
        sdk.setLogUnsendLimit(2);
        sdk.setUniqueSessionId("session-1");
        sdk.setAuthenticationKey("auth-1");
        sdk.startLogging();
        assertTrue(ServerConfig.isLoggingEnabled(app));
        sdk.startLoggingAtOnce();
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(2);
        assertNotNull(job);
        assertEquals("ACTION_NOTIFICATION_ALARM_AT_ONCE", job.getExtras().getString("ACTION_TYPE_KEY"));

        NetworkTestingJobScheduleService service = Robolectric.setupService(NetworkTestingJobScheduleService.class);
        assertTrue(service.onStartJob(params(job)));
        waitFor(() -> !server.received().isEmpty());
        waitFor(() -> shadowOf(service).getIsJobFinished());

        assertEquals(1, server.received().size());
        JSONObject sent = new JSONObject(server.received().get(0));
        assertEquals("auth-1", sent.getJSONObject("head").getString("authenticationKey"));
        assertEquals("session-1", sent.getJSONObject("head").getString("sessionId"));
        assertEquals(2, sent.getJSONArray("logs").length());
        JSONObject first = sent.getJSONArray("logs").getJSONObject(0);
        assertEquals(19, first.getInt("logType"));
        assertEquals(200, first.getInt("responseCode"));
        assertEquals(first.getString("createID"), sent.getJSONArray("logs").getJSONObject(1).getString("sameLoggingKey"));
        assertEquals(server.received().get(0), sdk.getLifeAPIJson());
        assertTrue(LifelogDatabase.findByKey(app, "ACTION_LOG").isEmpty());
        assertTrue(shadowOf(service).getIsJobFinished());
        java.lang.reflect.Field looper = NetworkTestingJobScheduleService.class.getDeclaredField("looper");
        looper.setAccessible(true);
        Thread worker = ((Looper) looper.get(service)).getThread();
        service.onDestroy();
        worker.join(5000);
        assertFalse(worker.isAlive());

        sdk.stopLogging();
        assertTrue(new SharedPrefs(app).getBoolean("pref_is_stop_alarm", false));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void jsonSenderWaitsWhilePausedAndKeepsLogsWhenTheServerFails() throws Exception {
        LifelogDatabase.insert(app, "ACTION_LOG", "{\"logType\":12}");
        sdk.setPauseLogging(true);
        new JsonSender(app).run();
        assertTrue(server.received().isEmpty());

        sdk.setPauseLogging(false);
        server.stop();
        new JsonSender(app).run();
        assertEquals(1, LifelogDatabase.findByKey(app, "ACTION_LOG").size());
    }

    @Test
    public void bootResetsTheTrafficBaselinesAndRestartsOnlyWhenPermitted() {
        ServerConfig.setLastWifiUpBytes(app, 10);
        ServerConfig.setLastMobileDownBytes(app, 20);
        new RestartLoggingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, new SharedPrefs(app).getLong("pref_key_traffic_wifiup"));
        assertEquals(0, new SharedPrefs(app).getLong("pref_key_traffic_mobiledown"));
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        sdk.permitBackgroundLog(true);
        new RestartLoggingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void transferTestsAndTheListenerBroadcasts() throws Exception {
        sdk.setOnNetworkConnectivityListener("com.example.Listener");
        new TransferTask(app, false).execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 31, 0);
        new TransferTask(app, false).execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 32, 0);
        java.util.List<jp.co.lorrara.networkconnectivity.lib.db.dto.LifelogInfo> stored = LifelogDatabase.findByKey(app, "ACTION_LOG");
        JSONObject download = new JSONObject(stored.get(0).value);
        assertEquals(31, download.getInt("logType"));
        assertEquals(2048, download.getLong("speedSize"));
        assertEquals(0, download.getInt("speedStatus"));
        assertEquals(256 * 1024, new JSONObject(stored.get(1).value).getLong("speedSize"));
        assertTrue(server.received().isEmpty());

        new AlarmMeasurementTask(app).execute("ACTION_NOTIFICATION_ALARM_FOREGROUND", 19, 0);
        java.util.List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent next = broadcasts.get(broadcasts.size() - 2);
        Intent send = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.example.Listener", next.getComponent().getClassName());
        assertEquals(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_NEXT,
                next.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION));
        assertEquals("SUCCESS", next.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_KEY));
        assertEquals(server.downloadUrl(), next.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_DATA));
        assertEquals(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_SEND,
                send.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION));
        assertEquals("FINISH", send.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_KEY));
        assertEquals(0, send.getIntExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESTCNT, -1));
        assertEquals(3, new JSONObject(server.received().get(0)).getJSONArray("logs").length());

        sdk.setDownloadUrl("http://127.0.0.1:1/test.gif");
        new AlarmMeasurementTask(app).execute("ACTION_NOTIFICATION_ALARM_FOREGROUND", 19, 0);
        broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("FAIL", broadcasts.get(broadcasts.size() - 2)
                .getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_KEY));
    }

    @Test
    public void foregroundSpeedScheduleFollowsTheActivities() throws Exception {
        sdk.startSpeedLogging();
        sdk.registerForegroundLifeCycle(app);
        org.robolectric.android.controller.ActivityController<com.galtevik.AddCodeFragment> screen =
                Robolectric.buildActivity(com.galtevik.AddCodeFragment.class).setup();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> scheduler.getPendingJob(4) != null);
        assertEquals(35, scheduler.getPendingJob(4).getExtras().getInt("INTENT_EXTRA_LOG_TYPE"));
        screen.pause();
        assertEquals(NetworkTestingJobService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sdk.unRegisterForegroundLifeCycle(app);
    }

    @Test
    public void alarmServiceActionsStayAndLocationLogsReachTheServer() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location("network");
        fix.setLatitude(35.0);
        fix.setLongitude(135.0);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("network", fix);
        sdk.setScreenLogOnFlag(true);
        NetworkTestingJobService service = Robolectric.setupService(NetworkTestingJobService.class);
        boolean screenReceiver = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            screenReceiver |= wrapper.broadcastReceiver instanceof NetworkTestingJobService.ScreenReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(screenReceiver);

        service.onStartCommand(new Intent("ACTION_NOTIFICATION_ALARM_UPLOAD").putExtra("INTENT_EXTRA_LOG_TYPE", 38), 0, 1);
        waitFor(() -> server.received().size() == 1);
        service.onStartCommand(new Intent("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM"), 0, 2);
        waitFor(() -> server.received().size() == 2);
        sdk.sendContinueLogs();
        waitFor(() -> server.received().size() == 3);
        JSONObject upload = new JSONObject(server.received().get(0)).getJSONArray("logs").getJSONObject(0);
        JSONObject stay = new JSONObject(server.received().get(1)).getJSONArray("logs").getJSONObject(0);
        JSONObject location = new JSONObject(server.received().get(2)).getJSONArray("logs").getJSONObject(0);
        assertEquals(38, upload.getInt("logType"));
        assertEquals("LPnetwork", stay.getString("gpsType"));
        assertEquals(40, location.getInt("logType"));
        assertEquals(135.0, location.getDouble("currentLongitude"), 0.0);

        sdk.stopContinueLogSend();
        sdk.sendContinueLogs();
        Thread.sleep(300);
        assertEquals(3, server.received().size());

        // The screen receiver is dropped with the service that registered it, so a later service
        // started without the flag stops cleanly.
        service.onDestroy();
        sdk.setScreenLogOnFlag(false);
        Robolectric.setupService(NetworkTestingJobService.class).onDestroy();
    }

    /** Sets the default time zone so that the local hour is the given one now. */
    private static void localHour(int hour) {
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset)));
    }

    @Test
    public void screenOffMeasuresAtMostFiveTimesTwoHoursApartOutsideTheNight() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            NetworkTestingJobService.ScreenReceiver receiver = Robolectric.setupService(NetworkTestingJobService.class).new ScreenReceiver();
            android.content.SharedPreferences prefs = jp.co.lorrara.networkconnectivity.lib.util.AppUtils.getPreferences(app);
            localHour(2);
            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(0, prefs.getInt("pref_key_screen_cnt", 0));

            localHour(12);
            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(1, prefs.getInt("pref_key_screen_cnt", 0));
            Intent atOnce = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals("ACTION_NOTIFICATION_ALARM_AT_ONCE", atOnce.getAction());
            long measured = prefs.getLong("pref_key_screen_time", 0);

            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(1, prefs.getInt("pref_key_screen_cnt", 0));
            assertEquals(measured, prefs.getLong("pref_key_screen_time", 0));

            prefs.edit().putInt("pref_key_screen_cnt", 5).putLong("pref_key_screen_time", measured - 3 * 3600_000L).commit();
            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(5, prefs.getInt("pref_key_screen_cnt", 0));
            prefs.edit().putInt("pref_key_screen_cnt", 4).commit();
            receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(5, prefs.getInt("pref_key_screen_cnt", 0));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
