/*
 * Tests the shake, wave, pocket and smart-cover jobs of SuperService. Each test sets their prefs,
 * starts the service with the screen on or off, and sends readings to the listeners it registered.
 * The result is read through locked() or woke(). Counting, debounce and count resets go by the
 * readings' own timestamps. Delays the app schedules run only as idle advances the main looper.
 * setUp adds the sensors before any service start so they can be found. It also resets the static
 * SwipeSensorController.proximityDistance, which would otherwise carry over between tests.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.locked;
import static wave.unlock.screenunlock.Phone.prefs;
import static wave.unlock.screenunlock.Phone.sense;
import static wave.unlock.screenunlock.Phone.startService;
import static wave.unlock.screenunlock.Phone.woke;

import android.hardware.Sensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.sensor2.SwipeSensorController;

/**
 * The sensor jobs, through SuperService started as the app starts it, with readings sent to the
 * listeners it registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    private static final int ACCEL = Sensor.TYPE_ACCELEROMETER;
    private static final int PROXIMITY = Sensor.TYPE_PROXIMITY;
    /**
     * Sent on x alone, far above the 9.8 gravity readings used for pocket tests.
     */
    private static final float SHAKE = 30f;
    /**
     * Equals the proximity maximum range that addSensors sets.
     */
    private static final float FAR = 5f;

    private final PrefStore prefs = prefs();

    @Before
    public void setUp() {
        Phone.addSensors();
        SwipeSensorController.proximityDistance = -1;
    }

    private void shakeAt(long... millis) {
        for (long t : millis) {
            sense(ACCEL, t, SHAKE, 0, 0);
        }
    }

    /**
     * check is the direction's checkbox key and count its count key; "toggle_shake" switches the
     * job on.
     */
    private void shakeSettings(String check, String count, int n) {
        prefs.putBoolean("toggle_shake", true);
        prefs.putBoolean(check, true);
        prefs.putInt(count, n);
    }

    @Test
    public void shakingTheSetCountLocksAScreenThatIsOn() {
        shakeSettings("chk_shakeOff", "seekBar_shakeCountOff", 2);
        startService(true);
        // With a count of 2, the shake at 0 ms locks nothing and the one at 700 ms completes the
        // count.
        shakeAt(0);
        assertFalse(locked());
        shakeAt(700);
        assertTrue(locked());
    }

    @Test
    public void shakingWakesAScreenThatIsOff() {
        shakeSettings("chk_shakeOn", "seekBar_shakeCountOn", 1);
        startService(false);
        shakeAt(0);
        assertTrue(woke());
        assertFalse(locked());
    }

    @Test
    public void readingsWithinTheDebounceTimeAreOneShake() {
        shakeSettings("chk_shakeOff", "seekBar_shakeCountOff", 2);
        startService(true);
        // Readings at 100 and 300 ms fall inside the debounce after the one at 0 ms. Only the
        // reading at 800 ms counts as the second shake.
        shakeAt(0, 100, 300);
        assertFalse(locked());
        shakeAt(800);
        assertTrue(locked());
    }

    @Test
    public void theCountRestartsWhenTheLastShakeIsOld() {
        shakeSettings("chk_shakeOff", "seekBar_shakeCountOff", 2);
        startService(true);
        // 4000 ms after the first shake the count has restarted, so 4000 is a new first shake and
        // 4600 the second.
        shakeAt(0, 4000);
        assertFalse(locked());
        shakeAt(4600);
        assertTrue(locked());
    }

    @Test
    public void weakMovementsAreNoShake() {
        shakeSettings("chk_shakeOn", "seekBar_shakeCountOn", 1);
        startService(false);
        // Gravity on all three axes has a magnitude of about 17 (9.8 × √3), which is still no
        // shake.
        sense(ACCEL, 0, 9.8f, 9.8f, 9.8f);
        assertFalse(woke());
    }

    @Test
    public void withRecognizeACoveredSensorKeepsTheScreenOffOnShake() {
        shakeSettings("chk_shakeOn", "seekBar_shakeCountOn", 1);
        prefs.putBoolean("chk_shakeRecognize", true);
        startService(false);
        // With recognition on, a covered reading at 0 ms keeps the shake from waking. After the
        // uncovered reading at 10 ms, the shake at 4000 ms, past any count reset, wakes the
        // screen.
        sense(PROXIMITY, 0, 0f);
        shakeAt(0);
        assertFalse(woke());
        sense(PROXIMITY, 10, FAR);
        shakeAt(4000);
        assertTrue(woke());
    }

    private void waveSettings(boolean on, boolean off, int count, int delay) {
        prefs.putBoolean("toggle_proximity", true);
        prefs.putBoolean("chk_swipeOn", on);
        prefs.putBoolean("chk_swipeOff", off);
        prefs.putInt("seekBar_swipeCountOn", count);
        // Both directions get the same count, so each test sets one number for either way.
        prefs.putInt("seekBar_swipeCountOff", count);
        prefs.putInt("seekBar_proximityTimeOffDelay", delay);
    }

    @Test
    public void coveringTheSensorTheSetCountLocks() {
        waveSettings(false, true, 2, 0);
        startService(true);
        // Cover, uncover, cover: with a count of 2, the second cover completes it and locks.
        sense(PROXIMITY, 0, 0f);
        sense(PROXIMITY, 100, FAR);
        assertFalse(locked());
        sense(PROXIMITY, 200, 0f);
        assertTrue(locked());
    }

    @Test
    public void uncoveringTheSensorWakesAScreenThatIsOff() {
        waveSettings(true, false, 1, 0);
        startService(false);
        // When waking only, covering alone does nothing and the uncover at 100 ms wakes.
        sense(PROXIMITY, 0, 0f);
        assertFalse(woke());
        sense(PROXIMITY, 100, FAR);
        assertTrue(woke());
    }

    @Test
    public void withBothWaysOnAWakeCountsCovers() {
        waveSettings(true, true, 1, 0);
        startService(false);
        // With both directions on, the cover itself wakes at a count of 1.
        sense(PROXIMITY, 0, 0f);
        assertTrue(woke());
    }

    @Test
    public void inDelayModeOnlyASensorStillCoveredAfterTheDelayLocks() {
        waveSettings(false, true, 1, 2);
        startService(true);
        // The uncover at 200 ms keeps the first cover from locking through 1700 ms of idling.
        // After the second cover, 999 ms of idling leave the screen unlocked and the next 1 ms
        // locks it.
        sense(PROXIMITY, 0, 0f);
        idle(200);
        sense(PROXIMITY, 200, FAR);
        idle(1500);
        assertFalse(locked());
        sense(PROXIMITY, 2000, 0f);
        idle(999);
        assertFalse(locked());
        idle(1);
        assertTrue(locked());
    }

    @Test
    public void takingThePhoneOutOfThePocketWakesIt() {
        prefs.putBoolean("toggle_pocket", true);
        prefs.putBoolean("chk_pocketOn", true);
        startService(false);
        // Gravity on y, the phone held upright, wakes a screen that is off.
        sense(ACCEL, 0, 0, 9.8f, 0);
        assertTrue(woke());
    }

    /** Holds the phone upright, then lays it down with gravity along z. */
    private void uprightThenFlat(float z) {
        // Ten upright readings 20 ms apart (0 to 180 ms), then twenty flat ones (200 to 580 ms).
        for (int i = 0; i < 10; i++) {
            sense(ACCEL, i * 20, 0, 9.8f, 0);
        }
        for (int i = 10; i < 30; i++) {
            sense(ACCEL, i * 20, 0, 0, z);
        }
    }

    @Test
    public void puttingThePhoneIntoThePocketLocksIt() {
        prefs.putBoolean("toggle_pocket", true);
        prefs.putBoolean("chk_pocketOff", true);
        startService(true);
        // A single flat reading, without first being upright, does not lock.
        sense(ACCEL, 0, 0, 0, 9.8f);
        assertFalse(locked());
        uprightThenFlat(9.8f);
        assertTrue(locked());
    }

    @Test
    public void inTableModeOnlyFaceDownLocks() {
        prefs.putBoolean("toggle_pocket", true);
        prefs.putBoolean("chk_pocketOff", true);
        prefs.putBoolean("chk_pocketTable", true);
        startService(true);
        // In table mode, lying face up with z at +9.8 does not lock, while face down at -9.8 does.
        uprightThenFlat(9.8f);
        assertFalse(locked());
        uprightThenFlat(-9.8f);
        assertTrue(locked());
    }

    @Test
    public void closingTheSmartCoverLocks() {
        prefs.putBoolean("toggle_smartCover", true);
        startService(true);
        // With no delay set, covering the sensor locks at once.
        sense(PROXIMITY, 0, 0f);
        assertTrue(locked());
    }

    @Test
    public void withADelayTheSmartCoverLocksOnlyAfterIt() {
        prefs.putBoolean("toggle_smartCover", true);
        // A delay of 2 gives a lock at 2000 ms of looper time: 1999 ms of idling leave the screen
        // unlocked, and 1 ms more locks it.
        prefs.putInt("seekBar_smartCoverDelay", 2);
        startService(true);
        sense(PROXIMITY, 0, 0f);
        idle(1999);
        assertFalse(locked());
        idle(1);
        assertTrue(locked());
    }

    @Test
    public void openingTheSmartCoverWakes() {
        prefs.putBoolean("toggle_smartCover", true);
        startService(false);
        // Closing the cover while the screen is off does not wake it; opening it at 100 ms does.
        sense(PROXIMITY, 0, 0f);
        assertFalse(woke());
        sense(PROXIMITY, 100, FAR);
        assertTrue(woke());
    }
}
