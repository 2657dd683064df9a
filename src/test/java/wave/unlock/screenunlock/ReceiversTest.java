/*
 * Tests the app's broadcast receivers and SuperService's answers to screen events. Broadcasts go
 * through the test application, and the main looper is idled so they are delivered. Started and
 * stopped services are read back from the shadow application's queues, and each read consumes one
 * entry. Whether SuperService runs is faked through ActivityManager's running-service list, which
 * the switch and timer tests set before their broadcasts. setUp clears SettingKeys' static flags
 * before each test, since they outlive the test that set them.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.prefs;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wave.unlock.screenunlock.Receiver.ReceiverNotice;
import wave.unlock.screenunlock.Receiver.TimerTurnOffServiceReceiver;
import wave.unlock.screenunlock.Receiver.TimerTurnOnServiceReceiver;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.notice.ScreenNotice;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

/**
 * The broadcasts the app answers: screen on/off, the notice's switch, boot and the timer's alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own PrefStore on the same
     * application.
     */
    private final PrefStore prefs = prefs();

    @Before
    public void setUp() {
        SettingKeys.doubleTapActive = false;
        SettingKeys.statusBarTapActive = false;
        SettingKeys.nonFullScreenActive = false;
        SettingKeys.noticeShown = false;
    }

    /**
     * sendBroadcast only queues the broadcast; idle(0) runs its delivery before the caller checks
     * results.
     */
    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle(0);
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedService();
    }

    /**
     * Replaces ActivityManager's running-service list with one entry naming SuperService.
     */
    private static void serviceRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), SuperService.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
    }

    @Test
    public void screenOnAndOffPlayTheChosenSoundsAndRestartTheService() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 200 ms length with no preparation delay. The create
        // listener collects shadows in creation order, so players.get(0) is the first sound
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The assertions below tie position 4 to R.raw.s4 for screen off and position 2 to
        // R.raw.s2 for screen on.
        prefs.putInt("soundOnPosition", 2);
        prefs.putInt("soundOffPosition", 4);
        prefs.putBoolean("chk_settingTurboWakelock", true);
        Phone.startService(true);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(R.raw.s4, players.get(0).getSourceResId());
        // Screen off restarts SuperService with screenOn false.
        Intent restart = nextStarted();
        assertEquals(SuperService.class.getName(), restart.getComponent().getClassName());
        assertFalse(restart.getBooleanExtra("screenOn", true));
        // The screen-off wake lock is checked only after 500 ms of looper time. The next test
        // shows that a screen-on within that time means it is never held.
        idle(500);
        PowerManager.WakeLock turbo = ShadowPowerManager.getLatestWakeLock();
        assertTrue(turbo.isHeld());
        assertEquals("screen off", shadowOf(turbo).getTag());

        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(R.raw.s2, players.get(1).getSourceResId());
        // Screen on restarts the service with screenOn true; the earlier restart intent was
        // already consumed.
        assertTrue(nextStarted().getBooleanExtra("screenOn", false));
    }

    private static boolean turboHeld() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld() && "screen off".equals(shadowOf(lock).getTag());
    }

    @Test
    public void theTurboWakeLockIsDroppedWhenTheScreenComesBackSoonOrTheServiceStops() {
        prefs.putBoolean("chk_settingTurboWakelock", true);
        SuperService service = Phone.startService(true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen comes back on before the 500 ms pass, so no screen-off lock is held afterwards.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        idle(500);
        assertFalse(turboHeld());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        assertTrue(turboHeld());
        // Calling onDestroy on the service releases the lock it took.
        service.onDestroy();
        assertFalse(turboHeld());
    }

    @Test
    public void withTheNoticeOnARestartedServiceRunsInTheForegroundAgain() {
        prefs.putBoolean("chk_settingShowNotice", true);
        SuperService first = Phone.startService(true);
        // With the notice on, the service runs in the foreground under
        // ScreenNotice.notificationId. A second start after onDestroy must do so again.
        assertEquals(ScreenNotice.notificationId, shadowOf(first).getLastForegroundNotificationId());
        first.onDestroy();
        SuperService second = Phone.startService(true);
        assertEquals(ScreenNotice.notificationId, shadowOf(second).getLastForegroundNotificationId());
    }

    @Test
    public void theNoticeSwitchStartsAStoppedServiceAndStopsARunningOne() {
        // The same intent is sent twice, and the running state decides which way it toggles.
        Intent tap = new Intent(app(), ReceiverNotice.class).putExtra("Start", true);
        send(tap);
        assertTrue(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(), nextStarted().getComponent().getClassName());
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting through the switch also posts exactly one notification.
        assertEquals(1, shadowOf(notices).getAllNotifications().size());

        // With SuperService now reported running, the same tap clears "toggle_start" and stops the
        // service.
        serviceRunning();
        send(tap);
        assertFalse(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStartAndTheMasterToggle() {
        prefs.putBoolean("toggle_start", true);
        // "toggle_start" alone starts nothing at boot; adding "chk_settingAutoStart" makes the
        // next boot start the service.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextStarted());
        prefs.putBoolean("chk_settingAutoStart", true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SuperService.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theTimerAlarmsStopARunningServiceAndStartAStoppedOne() {
        prefs.putBoolean("toggle_start", true);
        serviceRunning();
        // The turn-on alarm leaves an already running service alone.
        send(new Intent(app(), TimerTurnOnServiceReceiver.class));
        assertNull(nextStarted());

        send(new Intent(app(), TimerTurnOffServiceReceiver.class));
        assertFalse(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // An empty running list makes the next turn-on alarm see the service as stopped. It then
        // starts the service and sets "toggle_start".
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        send(new Intent(app(), TimerTurnOnServiceReceiver.class));
        assertTrue(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(), nextStarted().getComponent().getClassName());
    }
}
