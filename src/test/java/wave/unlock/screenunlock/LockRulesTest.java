/*
 * Each test sets modes through the more-settings screen or straight in PrefStore, arranges the
 * phone with Phone helpers and Robolectric shadows, then asks a new ScreenLocker to lock and
 * checks Phone.locked. The app in front is set through usage stats entries, and the newest entry
 * counts.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.click;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.locked;
import static wave.unlock.screenunlock.Phone.prefs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;
import wave.unlock.screenunlock.screenoff.ScreenLocker;

/**
 * More settings, and the rules ScreenLocker follows when a job asks it to lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    /**
     * This is the same store that the app code reads, so values put here act as the user's earlier
     * choices.
     */
    private final PrefStore prefs = prefs();

    @Before
    public void setUp() {
        // Statics outlive a test in the same JVM, so without this reset the flags one test sets
        // would leak into the next.
        SettingKeys.animPreview = false;
        SettingKeys.noticeShown = false;
    }

    /**
     * Goes through the main screen's more-settings row, so the settings screen starts the way a
     * user reaches it.
     */
    private static MoreSettingActivity openMoreSettings() {
        return Phone.openFromMain(R.id.layout_moreSetting, MoreSettingActivity.class);
    }

    private static void lockIfNeeded() {
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        new ScreenLocker(app(), dpm).lockIfNeeded();
    }

    /**
     * The entry's last use is at, so a later call with a larger time makes its package the newest
     * one.
     */
    private static void inFront(String packageName, long at) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(at - 1000).setLastTimeStamp(at)
                .setLastTimeUsed(at).build());
    }

    @Test
    public void homeScreenOnlyModeLocksOnlyWithTheLauncherInFront() {
        MoreSettingActivity more = openMoreSettings();
        // Locking everywhere is the default before any click.
        assertTrue(prefs.getBoolean("rad_settingEnableAll"));
        // The radio buttons exclude each other, so choosing home screen only clears the all
        // setting.
        click(more, R.id.rad_settingEnableHomeScreen);
        assertTrue(prefs.getBoolean("rad_settingEnableHomeScreen"));
        assertFalse(prefs.getBoolean("rad_settingEnableAll"));

        Phone.addLauncher();
        long now = System.currentTimeMillis();
        inFront("com.example.game", now);
        lockIfNeeded();
        assertFalse(locked());
        // Using now + 1 makes the launcher strictly newer than the game entry.
        inFront(Phone.LAUNCHER, now + 1);
        lockIfNeeded();
        assertTrue(locked());
    }

    @Test
    public void withNoDefaultLauncherHomeScreenModeLocksOverAnyLauncher() {
        prefs.putBoolean("rad_settingEnableHomeScreen", true);
        Phone.addLauncher();
        Phone.addLauncher("com.example.otherlauncher");
        // With the chooser shown there is no default home app, yet either installed launcher being
        // in front still allows the lock.
        shadowOf(app().getPackageManager()).setShouldShowActivityChooser(true);
        long now = System.currentTimeMillis();
        inFront("com.example.game", now);
        lockIfNeeded();
        assertFalse(locked());
        inFront(Phone.LAUNCHER, now + 1);
        lockIfNeeded();
        assertTrue(locked());
    }

    @Test
    public void notInFullScreenModeSkipsFullScreenApps() {
        click(openMoreSettings(), R.id.rad_settingEnableNon_fullScreen);
        // The mode reads isFullScreen at lock time, so flipping it between calls flips the result.
        prefs.putBoolean("isFullScreen", true);
        lockIfNeeded();
        assertFalse(locked());
        prefs.putBoolean("isFullScreen", false);
        lockIfNeeded();
        assertTrue(locked());
    }

    @Test
    public void theNoticeBoxPostsAndCancelsTheNotification() {
        MoreSettingActivity more = openMoreSettings();
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Switching the box on posts the notice at once; its layout shows OFF for the service,
        // which this test never starts.
        click(more, R.id.chk_settingShowNotice);
        assertTrue(prefs.getBoolean("chk_settingShowNotice"));
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        // apply inflates the RemoteViews into real views so that their text can be read.
        TextView state = (TextView) notice.contentView.apply(app(), null).findViewById(R.id.switch_notice);
        assertEquals("OFF", state.getText().toString());
        click(more, R.id.chk_settingShowNotice);
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
    }

    @Test
    public void vibrateVibratesWhenSwitchedOnAndOnLock() {
        MoreSettingActivity more = openMoreSettings();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        click(more, R.id.chk_settingVibrate);
        assertTrue(prefs.getBoolean("chk_settingVibrate"));
        // Switching vibrate on gives a 30 ms buzz as feedback.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // Cancelled so that any vibration seen after the lock comes from the lock itself.
        vibrator.cancel();
        lockIfNeeded();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(locked());
    }

    @Test
    public void aRealLockAfterAPreviewPlaysTheAnimationAndThenLocks() {
        prefs.putInt("animPosition", 5);
        // A flag left on by a preview: the real lock must clear it, start AnimActivity for
        // position 5, and not lock yet.
        SettingKeys.animPreview = true;
        lockIfNeeded();
        assertFalse(locked());
        Intent anim = shadowOf(app()).getNextStartedActivity();
        assertEquals(AnimActivity.class.getName(), anim.getComponent().getClassName());
        Robolectric.buildActivity(AnimActivity.class, anim).setup();
        // Advances the main looper by 900 ms, which is enough for the animation to end and the
        // lock to follow.
        idle(900);
        assertTrue(locked());
    }
}
