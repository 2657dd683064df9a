/*
 * Turns proximity readings into wake and lock actions in one of three modes. Each mode has its own
 * start method, which sets a callback on the shared ProximityListener and registers it at the
 * fastest rate. startProximityTracking only publishes the distance in the static proximityDistance
 * for ShakeSensorController. startSmartCover locks when the sensor is covered and wakes when it is
 * uncovered. startSwipeDetection counts readings and wakes or locks at a configured count, or
 * locks after a delay when proximityDelay is positive. A distance of exactly 0 is treated as
 * covered and the sensor's maximum range as uncovered.
 */
package wave.unlock.screenunlock.sensor2;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

import wave.unlock.screenunlock.sensor.ProximityListener;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.screenoff.ScreenLocker;
import wave.unlock.screenunlock.wakelock.ScreenWaker;

public class SwipeSensorController {

    /**
     * Static and read by ShakeSensorController; -1 means no reading has been stored yet.
     */
    public static float proximityDistance = -1.0f;
    private boolean screenOn = true;

    /**
     * Updated on every smart-cover and swipe reading and read by DelayedLockTask. A delayed lock
     * therefore sees the latest reading, not the one that scheduled it.
     */
    private float lastDistance = -1;

    private boolean smartCoverEnabled;
    /**
     * In seconds; multiplied by 1000 before posting.
     */
    private int smartCoverDelay;

    private boolean swipeOnEnabled;
    private boolean swipeOffEnabled;

    private int swipeCountOn;
    private int swipeCountOff;

    /**
     * 0 selects count-based locking. A positive value is in half-second steps: 4 gives 4 * 500 =
     * 2000 ms before the lock check.
     */
    private int proximityDelay;

    private int onSwipeCount = 0;
    private int offSwipeCount = 0;
    /**
     * One thread for every count reset, shared by all controllers.
     */
    private static final Timer resetTimer = new Timer();

    private boolean shakeRecognize;

    private Context context;
    private PrefStore settings;

    private ProximityListener listener;
    private SensorManager sensorManager;
    private Sensor sensor;

    private ScreenLocker lockHelper;
    private ScreenWaker powerHelper;

    public SwipeSensorController(Context context, boolean screenOn, ProximityListener listener, Sensor sensor,
                                 SensorManager sensorManager, DevicePolicyManager devicePolicyManager, PowerManager powerManager) {
        this.context = context;
        settings = new PrefStore(context);

        this.screenOn = screenOn;

        this.listener = listener;
        this.sensor = sensor;
        this.sensorManager = sensorManager;

        lockHelper = new ScreenLocker(this.context, devicePolicyManager);
        powerHelper = new ScreenWaker(this.context, powerManager);

        loadSettings();
    }

    public void loadSettings() {
        swipeOnEnabled = settings.getBoolean("chk_swipeOn");
        swipeOffEnabled = settings.getBoolean("chk_swipeOff");

        swipeCountOn = settings.getInt("seekBar_swipeCountOn");
        swipeCountOff = settings.getInt("seekBar_swipeCountOff");

        proximityDelay = settings.getInt("seekBar_proximityTimeOffDelay");
        smartCoverEnabled = settings.getBoolean("toggle_smartCover");
        smartCoverDelay = settings.getInt("seekBar_smartCoverDelay");

        shakeRecognize = settings.getBoolean("chk_shakeRecognize");
    }

    /**
     * With shakeRecognize off the callback stores nothing, so proximityDistance keeps its last
     * value, or -1 if it was never set.
     */
    public void startProximityTracking() {
        listener.setListener(new ProximityListener.ProximityCallback() {
            @Override
            public void onProximity(float distance, float maxRange) {

                if (shakeRecognize) {
                    proximityDistance = distance;
                }
            }
        });

        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startSmartCover() {
        listener.setListener(new ProximityListener.ProximityCallback() {
            @Override
            public void onProximity(float distance, float maxRange) {
                lastDistance = distance;

                if (smartCoverEnabled) {
                    if (distance == 0 && screenOn) {
                        // A delay of 0 locks at once. A positive delay such as 5 posts a check
                        // 5000 ms later that locks only if the sensor still reads 0, and a
                        // negative delay does nothing. Every covered reading while the screen is
                        // on posts its own check.
                        if (smartCoverDelay == 0) {
                            lockHelper.lockIfNeeded();
                        } else if (smartCoverDelay > 0) {

                            new Handler().postDelayed(new DelayedLockTask(),
                                    smartCoverDelay * 1000);
                        }
                    }

                    // Wakes only when the reading equals the maximum range exactly.
                    if (!screenOn && lastDistance == sensor.getMaximumRange()) {
                        powerHelper.wakeScreen();
                    }
                }
            }
        });

        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startSwipeDetection() {
        listener.setListener(new ProximityListener.ProximityCallback() {
            @Override
            public void onProximity(float distance, float maxRange) {

                lastDistance = distance;

                if (proximityDelay == 0) {
                    if (swipeOnEnabled) {
                        // Which readings count depends on swipeOffEnabled. Without it, uncovered
                        // readings count. With it, covered readings count, the same readings
                        // offSwipeCount uses while the screen is on.
                        if (!swipeOffEnabled) {
                            if (!screenOn && distance == sensor.getMaximumRange()) {
                                ++onSwipeCount;
                            }
                        } else {
                            if (!screenOn && distance == 0) {
                                ++onSwipeCount;
                            }
                        }

                        // Exact match. With swipeCountOn 2 and swipe-off enabled, two covered
                        // readings while the screen is off wake it and clear the count.
                        if (onSwipeCount == swipeCountOn) {
                            if (!screenOn) {
                                powerHelper.wakeScreen();

                                onSwipeCount = 0;
                            }
                        } else {
                            if (onSwipeCount > 0) {
                                // Every reading with a partial count schedules another reset on
                                // the shared timer. The first one to fire clears the count, so
                                // swipes must land within swipeCountOn seconds (3 gives 3000 ms).
                                resetTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        onSwipeCount = 0;
                                    }
                                }, swipeCountOn * 1000);
                            }
                        }
                    }

                    if (swipeOffEnabled) {
                        // Counts covered readings while the screen is on. With swipeCountOff 3,
                        // the third such reading inside the reset window locks and clears the
                        // count.
                        if (distance == 0 && screenOn)
                            ++offSwipeCount;

                        if (offSwipeCount == swipeCountOff) {
                            if (screenOn) {
                                lockHelper.lockIfNeeded();
                                offSwipeCount = 0;
                            }
                        } else {
                            if (offSwipeCount > 0) {
                                // Same reset scheme as the wake count, with a window of
                                // swipeCountOff seconds.
                                resetTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        offSwipeCount = 0;
                                    }
                                }, swipeCountOff * 1000);
                            }
                        }
                    }
                } else {
                    // Wake counting works as in the 0 branch. Locking here is delay-based instead
                    // of count-based, and offSwipeCount is not used.
                    if (proximityDelay > 0) {
                        if (swipeOnEnabled) {
                            if (!swipeOffEnabled) {
                                if (!screenOn && distance == sensor.getMaximumRange()) {
                                    ++onSwipeCount;
                                }
                            } else {
                                if (!screenOn && distance == 0) {
                                    ++onSwipeCount;
                                }
                            }

                            if (onSwipeCount == swipeCountOn) {
                                if (!screenOn) {
                                    powerHelper.wakeScreen();

                                    onSwipeCount = 0;
                                }
                            } else {
                                if (onSwipeCount > 0) {
                                    resetTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            onSwipeCount = 0;
                                        }
                                    }, swipeCountOn * 1000);
                                }
                            }
                        }

                        if (swipeOffEnabled && screenOn) {
                            // Every reading while the screen is on, covered or not, posts a check.
                            // With proximityDelay 4, a cover held past 2000 ms locks; uncovering
                            // earlier leaves lastDistance non-zero, so the check does nothing.
                            new Handler().postDelayed(new DelayedLockTask(), proximityDelay * 500);
                        }
                    }
                }
            }
        });

        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Detaches the listener from every sensor, whichever mode started it. Exceptions are dropped.
     */
    public void stop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(listener);
        } catch (final Exception ex) {

        }
    }

    class DelayedLockTask implements Runnable {
        @Override
        public void run() {
            // Only an exact 0 locks; any other reading when the task runs cancels the lock.
            if (lastDistance == 0) {
                lockHelper.lockIfNeeded();
            }
        }
    }
}
