/*
 * Drives the app under Robolectric through static helpers on the single test application. They add
 * shadow sensors and feed them readings, and register a home-screen resolver. They build
 * activities and SuperService through their lifecycle, tap views and drag bars. They also read
 * lock and wake state back from the shadows. addSensors must run before sense or the service
 * start, so that getDefaultSensor finds the sensors. Timed work the app posts runs only when idle
 * moves the main looper's clock.
 */
package wave.unlock.screenunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;

/**
 * The phone's part in the tests: its sensors and home screen, the user's drags, and whether the
 * screen was locked or woken.
 */
final class Phone {

    /**
     * Package name used when addLauncher gets no argument; its home activity becomes this name
     * plus ".Home".
     */
    static final String LAUNCHER = "com.example.launcher";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call wraps the test application in a new PrefStore.
     */
    static PrefStore prefs() {
        return new PrefStore(app());
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the phone an accelerometer and a proximity sensor whose far reading is 5 cm. */
    static void addSensors() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The maximum range is the same value that SensorJobsTest sends as its uncovered reading.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors()).addSensor(proximity);
    }

    /** Sends one reading of the sensor of that type, taken at the given time in ms. */
    static void sense(int type, long millis, float... values) {
        // A one-value reading is padded to three, so sense(PROXIMITY, 0, 5f) sends {5, 0, 0} and a
        // listener reading values[1] or values[2] finds zeros. Readings with two or more values
        // pass unchanged.
        if (values.length == 1) {
            values = new float[] {values[0], 0, 0};
        }
        Sensor sensor = sensors().getDefaultSensor(type);
        // Sensor timestamps are in nanoseconds, so 700 ms becomes 700,000,000. Only listeners
        // registered for this sensor get the event.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(millis * 1000000L).build(), sensor);
    }

    /** Makes the launcher the app that handles the home intent. */
    static void addLauncher() {
        addLauncher(LAUNCHER);
    }

    /**
     * Both the activity and its application info carry the package, and the entry is registered
     * for the MAIN action with the HOME category. Resolving the home intent therefore yields this
     * package.
     */
    static void addLauncher(String packageName) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = packageName;
        home.activityInfo.name = packageName + ".Home";
        home.activityInfo.applicationInfo = new ApplicationInfo();
        home.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** Delivers a purchase result to the upgrade screen, as the store does after a purchase. */
    static void buyPro() {
        // setup() takes the screen through create, start and resume before the result arrives.
        // Request code 1001 is the one PurchaseTest shows the screen using for its buy request.
        // Unlike PurchaseTest, no RESPONSE_CODE extra is sent.
        Robolectric.buildActivity(IAPActivity.class).setup().get().onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"example.smartscreen.pro\"}"));
    }

    static SuperService startService(boolean screenOn) {
        Intent intent = new Intent(app(), SuperService.class).putExtra("screenOn", screenOn);
        // startCommand(0, 1) runs onStartCommand with this intent, so the service sees the
        // screenOn extra. The live service is returned so tests can call onDestroy on it.
        return Robolectric.buildService(SuperService.class, intent).create().startCommand(0, 1).get();
    }

    /** True once DevicePolicyManager.lockNow() has run. */
    static boolean locked() {
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** True while ScreenWaker's wake lock, which turns the screen on, is held. */
    static boolean woke() {
        // Only the most recent wake lock is checked. A later lock with another tag, such as
        // "screen off" in ReceiversTest, makes this false.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld() && "turn screen on".equals(shadowOf(lock).getTag());
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis and advances the clock by that
        // much; idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the bar to the progress and lets go, as a finger does. */
    static void drag(SeekBar bar, int progress) {
        // setProgress alone is not a touch. Calling the listener's onStopTrackingTouch afterwards
        // makes whatever the screen does on release run.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Starts the main screen and takes back the quick setup it opens while permissions are missing. */
    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so this loop empties the queue. A
        // later nextActivity(main) then sees only activities started after setup.
        while (nextActivity(main) != null) {
            // drained
        }
        return main;
    }

    /** Opens the screen behind a main-screen row, as a tap on it does. */
    static <T extends Activity> T openFromMain(int row, Class<T> screen) {
        MainActivity main = openMain();
        click(main, row);
        // Building the screen from the intent the tap started hands it that intent's extras.
        return Robolectric.buildActivity(screen, nextActivity(main)).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Consumes the intent it returns; a second call gives the next started activity, or null.
     */
    static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
