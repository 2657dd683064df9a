/*
 * Restarts SuperService after the device finishes booting, but only when both the auto-start
 * setting and the main on/off toggle are stored as true in PrefStore.
 */
package wave.unlock.screenunlock.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;

public class BootCompleteReceiver extends BroadcastReceiver {

    PrefStore prefs;
    Intent serviceIntent;
    boolean autoStartEnabled, serviceEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        serviceIntent = new Intent(context, SuperService.class);
        prefs = new PrefStore(context);
        autoStartEnabled = prefs.getBoolean("chk_settingAutoStart");
        serviceEnabled = prefs.getBoolean("toggle_start");

        // Any other action delivered here is ignored, although the service intent and both
        // preferences have already been read.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (autoStartEnabled && serviceEnabled)
                  context.startService(serviceIntent);

        }
    }
}
