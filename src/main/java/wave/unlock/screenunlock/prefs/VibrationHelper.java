/*
 * Vibrates for the given number of milliseconds through the system Vibrator service; ScreenLocker
 * and ScreenWaker call it with 30 for a short tap before acting.
 */
package wave.unlock.screenunlock.prefs;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {

    private Context context;
    private PrefStore prefs;

    public VibrationHelper(Context c) {
        context = c;

    }

    public void vibrate(long duration) {
        prefs = new PrefStore(context);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

}
