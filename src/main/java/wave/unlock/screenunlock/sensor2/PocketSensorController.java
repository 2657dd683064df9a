/*
 * Turns filtered three-axis readings from AccelerometerFilter into wake and lock actions. A y
 * value above 1.0 is treated as the near state. Entering that state wakes the screen, and leaving
 * it with x below 1.0 locks, optionally only when z is negative. wasNear carries the previous
 * state between readings so each action fires on a transition, and loadSettings reads the three
 * options from PrefStore.
 */
package wave.unlock.screenunlock.sensor2;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import wave.unlock.screenunlock.sensor.AccelerometerFilter;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.screenoff.ScreenLocker;
import wave.unlock.screenunlock.wakelock.ScreenWaker;

public class PocketSensorController {

    /**
     * Private and set only in the constructor, so a controller acts for the screen state it was
     * built with.
     */
    private boolean screenOn = true;

    private boolean pocketOnEnabled;
    private boolean pocketOffEnabled;
    private boolean pocketTableEnabled;
    private boolean wasNear = false;

    private Context context;
    private PrefStore settings;

    private AccelerometerFilter pocketListener;
    private SensorManager sensorManager;
    private Sensor sensor;

    private ScreenLocker lockHelper;
    private ScreenWaker powerHelper;

    public PocketSensorController(Context context, boolean screenOn, AccelerometerFilter listener, Sensor sensor,
                                  SensorManager sensorManager, DevicePolicyManager devicePolicyManager, PowerManager powerManager) {
        this.context = context;
        settings = new PrefStore(context);

        // Wake happens only while the screen is off, and lock only while it is on.
        this.screenOn = screenOn;

        pocketListener = listener;
        this.sensor = sensor;
        this.sensorManager = sensorManager;

        lockHelper = new ScreenLocker(this.context, devicePolicyManager);
        powerHelper = new ScreenWaker(this.context, powerManager);

        loadSettings();
    }

    public void loadSettings() {
        pocketOnEnabled = settings.getBoolean("chk_pocketOn");
        pocketOffEnabled = settings.getBoolean("chk_pocketOff");
        pocketTableEnabled = settings.getBoolean("chk_pocketTable");
    }

    public void start() {
        pocketListener.setListener(new AccelerometerFilter.FilterCallback() {
            @Override
            public void onFiltered(float xa, float ya, float za) {

                if (ya > 1.0f) {
                    // Wakes only on the first reading above 1.0. For y readings 0.5, 1.5, 2.0, the
                    // wake happens at 1.5 and not again at 2.0.
                    if (pocketOnEnabled && !wasNear) {
                        if (!screenOn) {
                            powerHelper.wakeScreen();
                        }
                    }

                    wasNear = true;
                } else {

                    if (pocketOffEnabled) {
                        if (wasNear && xa < 1.0f) {
                            if (pocketTableEnabled) {
                                // Table mode also needs z below 0: z = -9 locks and z = 9 does
                                // not.
                                if (za < 0.0f && screenOn) {
                                    lockHelper.lockIfNeeded();
                                }
                            } else {
                                if (screenOn) {
                                    lockHelper.lockIfNeeded();
                                }
                            }
                        }
                    }

                    // Cleared on every reading at or below 1.0, so the next rise counts as a new
                    // entry.
                    wasNear = false;
                }

            }
        });

        sensorManager.registerListener(pocketListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * unregisterListener called with only the listener detaches it from every sensor. Exceptions
     * are dropped.
     */
    public void stop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(pocketListener);
        } catch (final Exception ex) {

        }
    }
}
