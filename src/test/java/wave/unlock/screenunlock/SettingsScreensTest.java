/*
 * Opens each settings screen the way the main screen opens it, taps its switches and drags its
 * seek bars, then reads the stored values back through the PrefStore from Phone.prefs(). Several
 * tests check the paywall: a pro-only control opens IAPActivity and reverts until Phone.buyPro()
 * is called. Other tests start SuperService with the stored settings and touch the overlay window
 * it adds, then use Phone.locked() to see whether the screen was locked. The static flags on
 * SuperAccessibilityService and SettingKeys are shared by every test, so setUp resets them before
 * each one.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.click;
import static wave.unlock.screenunlock.Phone.drag;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.locked;
import static wave.unlock.screenunlock.Phone.nextActivity;
import static wave.unlock.screenunlock.Phone.openFromMain;
import static wave.unlock.screenunlock.Phone.prefs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Services.SuperAccessibilityService;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

/**
 * The settings screens, opened from the main screen as the app opens them, and what the service
 * then does with what they store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * This is built when the test instance is constructed, which JUnit does anew for each test
     * method, before setUp runs.
     */
    private final PrefStore prefs = prefs();

    @Before
    public void setUp() {
        // Tests below set these static fields directly, so each test starts with a disconnected
        // service, no package in front and both tap flags off.
        SuperAccessibilityService.serviceConnected = false;
        SuperAccessibilityService.currentPackage = "";
        SettingKeys.doubleTapActive = false;
        SettingKeys.statusBarTapActive = false;
    }

    private static boolean checked(Activity activity, int id) {
        // The cast to CompoundButton covers both the check boxes and the toggles used here; an id
        // with no view gives null, and isChecked then throws a NullPointerException.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // Only the component class name of the intent returned by nextActivity is compared, so its
        // extras and flags are not checked.
        assertEquals(screen.getName(), nextActivity(from).getComponent().getClassName());
    }

    /** The window the service added last. */
    private static View overlay() {
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The shadow window manager lists added views in the order they were added, so the last
        // entry is the newest overlay; with no windows added this is get(-1) and throws.
        return views.get(views.size() - 1);
    }

    private static void touch(View view, int action, long at, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 10: downTime is now and eventTime is now plus at, so calls
        // with at 0 and 50 look 50 ms apart to any handler that reads event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + at, action, 10, y, 0));
    }

    @Test
    public void theShakeScreenStoresItsSettingsAndRestartsTheService() {
        // The service counts as started beforehand, so switching shake on is expected to stop it
        // and start it again to pick up the new setting.
        prefs.putBoolean("toggle_start", true);
        ShakeSensorActivity shake = openFromMain(R.id.layout_shake, ShakeSensorActivity.class);
        assertFalse(shake.findViewById(R.id.chk_shakeOn).isEnabled());
        click(shake, R.id.toggle_shake);
        assertTrue(prefs.getBoolean("toggle_shake"));
        assertNotNull(shadowOf(shake).getNextStoppedService());
        assertNotNull(shadowOf(shake).getNextStartedService());
        click(shake, R.id.chk_shakeOff);
        click(shake, R.id.chk_shakeRecognize);
        // The bar is dragged to progress 2 and the screen stores progress plus one, so 3 is saved
        // and shown; sensitivity works the same way, with 79 saved as 80.
        drag((SeekBar) shake.findViewById(R.id.seekBar_shakeCountOff), 2);
        drag((SeekBar) shake.findViewById(R.id.seekBar_shakeSensitivity), 79);
        assertTrue(prefs.getBoolean("chk_shakeOff"));
        assertTrue(prefs.getBoolean("chk_shakeRecognize"));
        assertEquals(3, prefs.getInt("seekBar_shakeCountOff"));
        assertEquals("3", ((TextView) shake.findViewById(R.id.tv_shakeCountOff)).getText().toString());
        assertEquals(80, prefs.getInt("seekBar_shakeSensitivity"));
    }

    @Test
    public void waveCountsNeedProAndTheDelayDoesNot() {
        ProximitySensorActivity wave = openFromMain(R.id.layout_proximity, ProximitySensorActivity.class);
        click(wave, R.id.toggle_proximity);
        SeekBar count = (SeekBar) wave.findViewById(R.id.seekBar_swipeCountOn);
        // Without pro, moving the count bar to 3 opens the purchase screen and snaps the bar back
        // to 0, so the stored count stays at 0 plus one, which is 1.
        drag(count, 3);
        assertOpened(wave, IAPActivity.class);
        assertEquals(0, count.getProgress());
        assertEquals(1, prefs.getInt("seekBar_swipeCountOn"));
        // The delay bar has no pro check and no offset: progress 3 is stored as 3.
        drag((SeekBar) wave.findViewById(R.id.seekBar_proximityTimeOffDelay), 3);
        assertEquals(3, prefs.getInt("seekBar_proximityTimeOffDelay"));

        Phone.buyPro();
        // Once pro is bought, the same drag to 3 is stored as 3 plus one, which is 4.
        drag(count, 3);
        assertEquals(4, prefs.getInt("seekBar_swipeCountOn"));
    }

    @Test
    public void tableModeNeedsPro() {
        PocketSensorActivity pocket = openFromMain(R.id.layout_pocket, PocketSensorActivity.class);
        click(pocket, R.id.toggle_pocket);
        click(pocket, R.id.chk_pocketOn);
        assertTrue(prefs.getBoolean("chk_pocketOn"));
        // Table mode is pro-only, so without pro the box is unticked again after the purchase
        // screen opens and nothing is stored.
        click(pocket, R.id.chk_pocketTable);
        assertOpened(pocket, IAPActivity.class);
        assertFalse(checked(pocket, R.id.chk_pocketTable));
        assertFalse(prefs.getBoolean("chk_pocketTable"));

        Phone.buyPro();
        click(pocket, R.id.chk_pocketTable);
        assertTrue(prefs.getBoolean("chk_pocketTable"));
    }

    @Test
    public void theSmartCoverScreenStoresToggleAndDelayAndTurnsProximityOff() {
        // Proximity starts on so the test can show that switching the smart cover on turns it off;
        // the two are not left on together.
        prefs.putBoolean("toggle_proximity", true);
        SmartCoverActivity cover = openFromMain(R.id.layout_smartCover, SmartCoverActivity.class);
        click(cover, R.id.toggle_smartCover);
        assertTrue(prefs.getBoolean("toggle_smartCover"));
        assertFalse(prefs.getBoolean("toggle_proximity"));
        // The cover delay is stored as the raw progress, so 4 stays 4.
        drag((SeekBar) cover.findViewById(R.id.seekBar_smartCoverDelay), 4);
        assertEquals(4, prefs.getInt("seekBar_smartCoverDelay"));
    }

    @Test
    public void doubleTapToLockOpensThePurchaseScreenUnpaid() {
        DoubleTapScreenOffActivity screen = openFromMain(R.id.layout_doubleTapOff, DoubleTapScreenOffActivity.class);
        // Without pro the toggle is reverted to unticked and nothing is saved.
        click(screen, R.id.toggle_doubleTapScreenOff);
        assertOpened(screen, IAPActivity.class);
        assertFalse(checked(screen, R.id.toggle_doubleTapScreenOff));
        assertFalse(prefs.getBoolean("toggle_doubleTapScreenOff"));
    }

    @Test
    public void withProTwoTouchesOnTheOverlayLockOnTheHomeScreen() {
        // With pro, overlay permission and a connected accessibility service all in place before
        // the screen opens, the screen is expected to switch the toggle on by itself, without a
        // click.
        Phone.buyPro();
        ShadowSettings.setCanDrawOverlays(true);
        SuperAccessibilityService.serviceConnected = true;
        DoubleTapScreenOffActivity screen = openFromMain(R.id.layout_doubleTapOff, DoubleTapScreenOffActivity.class);
        assertTrue(prefs.getBoolean("toggle_doubleTapScreenOff"));
        // The speed bar is stored with an offset of 100, so progress 200 is saved as 300.
        drag((SeekBar) screen.findViewById(R.id.seekBar_doubleTapOffSpeed), 200);
        assertEquals(300, prefs.getInt("seekBar_doubleTapOffSpeed"));

        Phone.addLauncher();
        // The launcher is the package in front, which is the case in which the service is expected
        // to act on taps.
        SuperAccessibilityService.currentPackage = Phone.LAUNCHER;
        Phone.startService(true);
        View overlay = overlay();
        // Two outside touches with no pause between them fall inside the 200 ms interval noted
        // below, and that pair is enough to lock.
        touch(overlay, MotionEvent.ACTION_OUTSIDE, 0, 0);
        touch(overlay, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertTrue(locked());
    }

    @Test
    public void touchesTooFarApartOrOverAnotherAppDoNotLock() throws InterruptedException {
        // Here the toggle is set straight in the prefs instead of through the screen, and with the
        // game package in front the two quick touches must not lock.
        prefs.putBoolean("toggle_doubleTapScreenOff", true);
        Phone.addLauncher();
        SuperAccessibilityService.currentPackage = "com.example.game";
        Phone.startService(true);
        View overlay = overlay();
        touch(overlay, MotionEvent.ACTION_OUTSIDE, 0, 0);
        touch(overlay, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(locked());

        SuperAccessibilityService.currentPackage = Phone.LAUNCHER;
        Thread.sleep(250); // the overlay times taps by the wall clock; the interval is 200 ms
        // This single touch comes after the wait, too late to pair with the earlier touches, so
        // nothing locks even with the launcher in front.
        touch(overlay, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(locked());
    }

    @Test
    public void theStatusBarIsAddedWhereChosenAndADoubleTapOnItLocks() {
        DoubleTapStatusBarActivity screen = openFromMain(R.id.layout_doubleTapStatusBar, DoubleTapStatusBarActivity.class);
        // Without overlay permission the toggle opens ActivityQuickSetup instead, and the setting
        // stays off.
        click(screen, R.id.toggle_doubleTapStatusBar);
        assertOpened(screen, ActivityQuickSetup.class);
        assertFalse(prefs.getBoolean("toggle_doubleTapStatusBar"));

        ShadowSettings.setCanDrawOverlays(true);
        // The left radio button is stored as position 2, and the width bar as its raw progress,
        // 200.
        click(screen, R.id.rad_leftCustom);
        drag((SeekBar) screen.findViewById(R.id.seekBar_widthCustom), 200);
        click(screen, R.id.toggle_doubleTapStatusBar);
        assertEquals(2, prefs.getInt("radGroup_positionCustom"));
        assertEquals(200, prefs.getInt("seekBar_widthCustom"));
        assertTrue(prefs.getBoolean("toggle_doubleTapStatusBar"));

        // With the status bar on, the newest window the service adds is the bar: 200 px wide and
        // anchored top-left, as chosen on the screen.
        SuperService service = Phone.startService(true);
        WindowManager.LayoutParams bar = (WindowManager.LayoutParams) overlay().getLayoutParams();
        assertEquals(200, bar.width);
        assertEquals(Gravity.TOP | Gravity.LEFT, bar.gravity);
        // A tap whose down is at 0 and up at 50 ms does not lock by itself; a second down at 150
        // ms, by event time, completes the double tap.
        touch(service.helperImage, MotionEvent.ACTION_DOWN, 0, 5);
        touch(service.helperImage, MotionEvent.ACTION_UP, 50, 5);
        assertFalse(locked());
        touch(service.helperImage, MotionEvent.ACTION_DOWN, 150, 5);
        assertTrue(locked());
    }

    @Test
    public void theTimerNeedsProAndThenSetsBothDailyAlarms() {
        TimePickerOnOff timer = openFromMain(R.id.layout_timer, TimePickerOnOff.class);
        click(timer, R.id.toggle_timer);
        assertOpened(timer, IAPActivity.class);
        assertFalse(prefs.getBoolean("toggle_timer"));

        Phone.buyPro();
        click(timer, R.id.toggle_timer);
        assertTrue(prefs.getBoolean("toggle_timer"));
        // Switching the timer on schedules both alarms at once, one for the off time and one for
        // the on time.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis()); // 00:00 has passed: tomorrow
        }
        // MainActivity.timerDetailText is a static view, so the timer screen updates the main
        // screen's label directly.
        assertEquals("ON", MainActivity.timerDetailText.getText().toString());

        click(timer, R.id.tv_timerOff);
        idle(0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time chosen in the dialog is stored as separate hour and minute values and shown as
        // 22:05; the label is trimmed first, so padding around the time does not matter.
        picker.updateTime(22, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(22, prefs.getInt("timeHourOff"));
        assertEquals(5, prefs.getInt("timeMinuteOff"));
        assertEquals("22:05", ((TextView) timer.findViewById(R.id.tv_timerOff)).getText().toString().trim());
    }

    @Test
    public void reopenedInANewProcessTheTimerKeepsTheSavedAlarmTimes() {
        prefs.putBoolean("toggle_timer", true);
        prefs.putInt("timeHourOff", 22);
        prefs.putInt("timeMinuteOff", 5);
        prefs.putInt("timeHourOn", 7);
        prefs.putInt("timeMinuteOn", 30);
        // offHour and onHour are static, so setting them to 0 and 6 mimics a process whose statics
        // hold other values; the alarms must come from the saved 22:05 and 07:30 instead.
        TimePickerOnOff.offHour = 0;
        TimePickerOnOff.onHour = 6;
        openFromMain(R.id.layout_timer, TimePickerOnOff.class);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Trigger times are formatted in the JVM's default time zone and then sorted, so the
            // test does not depend on the order the alarms were scheduled in.
            times.add(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(alarm.getTriggerAtMs())));
        }
        Collections.sort(times);
        assertEquals(Arrays.asList("07:30", "22:05"), times);
    }
}
