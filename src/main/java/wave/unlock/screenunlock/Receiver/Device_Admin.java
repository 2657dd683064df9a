/*
 * Mirrors the device-administrator state into PrefStore under the key DeviceAdmin: true when admin
 * rights are granted, false when they are revoked.
 */
package wave.unlock.screenunlock.Receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import wave.unlock.screenunlock.prefs.PrefStore;

/**
 * Broadcast receiver to handle changes to device administrator status
 */
public class Device_Admin extends DeviceAdminReceiver {


    PrefStore prefs;


    @Override
    public void onDisabled(final Context context, final Intent intent) {
        super.onDisabled(context, intent);
        // A new PrefStore is created in each callback, because the Context is only available here.
        prefs = new PrefStore(context);
        prefs.putBoolean("DeviceAdmin",false);
    }


    @Override
    public void onEnabled(final Context context, final Intent intent) {
        super.onEnabled(context, intent);
        prefs = new PrefStore(context);
        prefs.putBoolean("DeviceAdmin",true);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The base class handles the broadcast first, so onEnabled and onDisabled run either way.
        // This check only logs a warning when the intent lacks FLAG_ACTIVITY_NEW_TASK.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            Log.w("TAG", "Cannot start ADD_DEVICE_ADMIN as a new task");
        }
    }


}
