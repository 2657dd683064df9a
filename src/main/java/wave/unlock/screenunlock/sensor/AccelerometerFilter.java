/*
 * Keeps a running three-axis average of the accelerometer and passes it to the callback after
 * every reading. The array is the only state, so one instance averages one stream of readings.
 */
package wave.unlock.screenunlock.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Low-pass filters the accelerometer readings to the gravity part (m/s2), so the callback sees how
 * the phone is held rather than how it is moved. It is called on every reading.
 */
public class AccelerometerFilter implements SensorEventListener {

    public interface FilterCallback {
        void onFiltered(float xa, float ya, float za);
    }

    /**
     * Share of the previous value kept on each reading.
     */
    private static final float ALPHA = 0.8f;

    /**
     * All three values start at zero, so the first outputs are far below the true gravity.
     */
    private final float[] gravity = new float[3];
    private FilterCallback callback;

    public void setListener(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (int i = 0; i < 3; i++) {
            // Example: with a steady 9.81 on z the output is 1.96, then 3.53, and it comes within
            // 5% of 9.81 after about 14 readings.
            gravity[i] = ALPHA * gravity[i] + (1 - ALPHA) * event.values[i];
        }
        if (callback != null) {
            // The filter keeps updating even with no callback set, so a callback added later gets
            // an already settled value.
            callback.onFiltered(gravity[0], gravity[1], gravity[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
