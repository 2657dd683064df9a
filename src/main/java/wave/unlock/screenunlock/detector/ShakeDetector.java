/*
 * Turns raw accelerometer events into a running shake count that is handed to the callback. The
 * only state is the time and number of the last counted shake.
 */
package wave.unlock.screenunlock.detector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes from the accelerometer. A reading over SHAKE_THRESHOLD_G counts as one shake,
 * readings within SHAKE_SLOP_MS of the last shake belong to it, and the count starts again at 1
 * when the last shake is older than SHAKE_RESET_MS. Times come from the events' own timestamps.
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeCallback {
        void onShake(int count);
    }

    private static final float SHAKE_THRESHOLD_G = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_RESET_MS = 3000;

    private ShakeCallback callback;
    /**
     * Far in the past, yet only half of Long.MIN_VALUE, so adding the windows cannot overflow and
     * the first strong reading always counts as shake 1.
     */
    private long lastShakeTime = Long.MIN_VALUE / 2;
    private int shakeCount = 0;

    public void setListener(ShakeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The magnitude is in g; a phone at rest reads about 1, so only a jolt beyond 2.7 g gets
        // past the check.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_G) {
            return;
        }

        // event.timestamp is in nanoseconds; dividing by one million gives the milliseconds that
        // the windows use.
        long now = event.timestamp / 1000000L;
        // Example: after a shake at 1000 ms, a reading at 1300 is skipped, one at 1600 makes the
        // count 2, and one at 5000, which is past 1600 + 3000, starts again at 1.
        if (now < lastShakeTime + SHAKE_SLOP_MS) {
            return;
        }
        if (now > lastShakeTime + SHAKE_RESET_MS) {
            shakeCount = 0;
        }
        lastShakeTime = now;
        shakeCount++;
        if (callback != null) {
            callback.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
