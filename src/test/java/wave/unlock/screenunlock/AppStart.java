/*
 * Registers sensors and a billing binding on Robolectric's shadows, then builds whatever activity
 * the manifest marks as the launcher. It then prints the app name, the master toggle's text and
 * each row of text on screen. The shadows are filled first so they are already in place from the
 * activity's first callback.
 */
package wave.unlock.screenunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's start: Robolectric is the phone here, and this does the phone's part and no more. It
 * gives the phone an accelerometer and a proximity sensor, lets the billing stand-in answer the
 * Play Store's bind, starts the launcher activity from the manifest's launcher intent and prints
 * what the main screen shows. It asserts nothing, so the test command leaves it out; run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // These are shadow sensors of the two types, so getDefaultSensor can find them;
        // Robolectric's SensorManager holds none unless they are added.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // A bindService call with an intent equal to billing connects to the named component and
        // receives BillingServiceStandIn as its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is found by name rather than written in, so the test follows whatever the
        // manifest declares; a manifest without a launcher activity leaves launch null here.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume, and makes the activity visible.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        ToggleButton master = (ToggleButton) main.findViewById(R.id.toggle_start);
        System.out.println(main.getString(R.string.app_name) + ": service " + master.getText());
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        printRows(content);
    }

    /** Prints the texts of each row of the main screen, one row a line. */
    private static void printRows(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && ((TextView) child).getText().length() > 0) {
                // ToggleButton is a TextView too, so the toggle's text joins its row; for a row
                // holding Shake and OFF, the line reads Shake | OFF.
                row.append(row.length() > 0 ? " | " : "").append(((TextView) child).getText());
            }
            // Recursing before this row is printed puts a nested row's line above its parent's
            // line.
            printRows(child);
        }
        if (row.length() > 0) {
            System.out.println("  " + row);
        }
    }
}
