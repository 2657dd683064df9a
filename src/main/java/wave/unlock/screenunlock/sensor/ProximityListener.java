/*
 * Forwards the first value of each proximity event, together with the range of the sensor that
 * sent it, to the callback; it keeps no state.
 */
package wave.unlock.screenunlock.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each proximity reading on to its callback, with the sensor's maximum range. A distance of
 * 0 is covered; the maximum range is uncovered.
 */
public class ProximityListener implements SensorEventListener {

    public interface ProximityCallback {
        void onProximity(float distance, float maxRange);
    }

    private ProximityCallback callback;

    public void setListener(ProximityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no callback set, the reading is dropped.
        if (callback != null) {
            // The range is read from the event's own sensor, so the receiver can compare the two
            // values without holding a Sensor.
            callback.onProximity(event.values[0], event.sensor.getMaximumRange());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
