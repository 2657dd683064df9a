/*
 * Acts on shake counts reported by ShakeDetector. When a count equals the configured off count and
 * the screen is on, it locks; when it equals the on count and the screen is off, it wakes. With
 * shake recognition on, the wake also needs SwipeSensorController.proximityDistance to be
 * non-zero. loadSettings reads the counts and options from PrefStore.
 */
package wave.unlock.screenunlock.sensor2;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import wave.unlock.screenunlock.detector.ShakeDetector;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.screenoff.ScreenLocker;
import wave.unlock.screenunlock.wakelock.ScreenWaker;

public class ShakeSensorController {

    private boolean shakeOnEnabled;
    private boolean shakeOffEnabled;

    private boolean shakeRecognize;

    /**
     * Compared by exact equality, so a count of 4 does not trigger a target of 3 again.
     * loadSettings replaces these defaults.
     */
    private int shakeCountOn = 1;
    private int shakeCountOff = 1;
    private int shakeSensitivity = 1;

    private Context context;
    private PrefStore settings;

    private ShakeDetector listener;
    private SensorManager sensorManager;
    private Sensor sensor;

    private ScreenLocker lockHelper;
    private ScreenWaker powerHelper;

    /**
     * Set only in the constructor; nothing shown changes it.
     */
    boolean screenOn;

    public ShakeSensorController(Context context, boolean screenOn, ShakeDetector listener, Sensor sensor, SensorManager sensorManager, DevicePolicyManager devicePolicyManager, PowerManager powerManager) {
        this.context = context;
        settings = new PrefStore(context);

        this.listener = listener;
        this.sensorManager = sensorManager;
        this.sensor = sensor;

        lockHelper = new ScreenLocker(this.context, devicePolicyManager);
        powerHelper = new ScreenWaker(this.context, powerManager);

        this.screenOn = screenOn;

        loadSettings();
    }

    public void loadSettings() {
        shakeOnEnabled = settings.getBoolean("chk_shakeOn");
        shakeOffEnabled = settings.getBoolean("chk_shakeOff");

        shakeRecognize = settings.getBoolean("chk_shakeRecognize");

        shakeCountOn = settings.getInt("seekBar_shakeCountOn");
        shakeCountOff = settings.getInt("seekBar_shakeCountOff");

        shakeSensitivity = settings.getInt("seekBar_shakeSensitivity");
    }

    public void start() {
        listener.setListener(new ShakeDetector.ShakeCallback() {
            @Override
            public void onShake(int count) {
                // Both checks run for every count, so when the on and off counts are equal, only
                // screenOn decides which one acts.
                if (count == shakeCountOff) {
                    if (shakeOffEnabled && screenOn) {
                        lockHelper.lockIfNeeded();
                    }
                }

                if (count == shakeCountOn) {
                    if (shakeOnEnabled && !screenOn) {
                        if (shakeRecognize) {
                            // proximityDistance starts at -1 and changes only while a
                            // SwipeSensorController runs startProximityTracking with recognition
                            // on. -1 passes this test, so only a reading of exactly 0 blocks the
                            // wake.
                            if (SwipeSensorController.proximityDistance != 0)
                                powerHelper.wakeScreen();
                        } else {
                            powerHelper.wakeScreen();
                        }
                    }
                }
            }
        });

        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Exceptions from unregistering are dropped.
     */
    public void stop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(listener);
        } catch (final Exception ex) {

        }
    }
}
