/*
 * Toggles SuperService from a broadcast that carries a boolean Start extra. If the service is
 * running it is stopped; otherwise it is started. Either way the new state is stored under
 * toggle_start and the notification is refreshed through ScreenNotice. Broadcasts without Start
 * set to true change nothing.
 */
package wave.unlock.screenunlock.Receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.notice.ScreenNotice;
import wave.unlock.screenunlock.prefs.PrefStore;

public class ReceiverNotice extends BroadcastReceiver {


    boolean  serviceRunning,startRequested;
    PrefStore prefs;

    /**
     * Scans every running service and matches on the class name. It returns true if any entry
     * matches and false when the list is empty.
     */
    private boolean isServiceRunning(Class<?> serviceClass,Context c) {

        boolean service = false;
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo running_serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(running_serviceInfo.service.getClassName())){
                service = true;
            }
        }
        return service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        serviceRunning = isServiceRunning(SuperService.class,context);
        startRequested = intent.getBooleanExtra("Start", false);
        prefs = new PrefStore(context);

         if (startRequested){
            if (serviceRunning){
                // The toggle is written before the service call, so the stored state already
                // matches when SuperService next reads it.
                prefs.putBoolean("toggle_start",false);
                context.stopService(new Intent(context,SuperService.class));
                new ScreenNotice(context).show();
            }
            else{
                prefs.putBoolean("toggle_start",true);
                context.startService(new Intent(context,SuperService.class));
                new ScreenNotice(context).show();
            }
         }


    }
}
