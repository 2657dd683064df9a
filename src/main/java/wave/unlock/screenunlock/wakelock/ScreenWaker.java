/*
 * Turns the screen on briefly. wakeScreen vibrates if the setting read once in the constructor
 * allows it, then creates a bright-screen wake lock that forces the display on and acquires it
 * with a 5000 ms timeout. ON_AFTER_RELEASE lets the screen stay lit a little after the lock ends.
 * Each call creates a new wake lock and replaces the field, and any exception is swallowed.
 */
package wave.unlock.screenunlock.wakelock;

import android.content.Context;
import android.os.PowerManager;

import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.VibrationHelper;

public class ScreenWaker {

    Context context;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    PrefStore prefs;
    boolean vibrateEnabled;

    public ScreenWaker(Context c, PowerManager pm) {
        context = c;
        powerManager = pm;
        prefs = new PrefStore(context);
        vibrateEnabled = prefs.getBoolean("chk_settingVibrate");
    }

    public void wakeScreen() {
        try {
            if (vibrateEnabled) new VibrationHelper(context).vibrate(30);
            wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "turn screen on");
            wakeLock.acquire(5000);
        } catch (Exception e) {
        }
    }
}
