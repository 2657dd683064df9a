/*
 * Starts SuperService only when it is not already running. It stores toggle_start as true first,
 * so the toggle the service reads in onStartCommand already says on.
 */
package wave.unlock.screenunlock.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;

public class TimerTurnOnServiceReceiver extends WakefulBroadcastReceiver {


    PrefStore prefs;
    boolean toggleStart;

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = new PrefStore(context);
        toggleStart = prefs.getBoolean("toggle_start");
        if (!prefs.isServiceRunning(SuperService.class, context)) {
            prefs.putBoolean("toggle_start", true);

            context.startService(new Intent(context, SuperService.class));

        }
    }
}
