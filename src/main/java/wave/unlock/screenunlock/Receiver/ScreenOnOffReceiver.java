/*
 * Reacts to screen-on and screen-off broadcasts. It plays a sound for each and forwards the new
 * state to SuperService as the screenOn extra. When the turbo wake-lock setting is on, it takes a
 * partial wake lock half a second after the screen turns off; screen-on cancels a pending lock and
 * releases a held one. handler, wakeLockTask and wakeLock are shared between onReceive and the
 * runnable, so the pending task and held lock belong to the registered instance that SuperService
 * creates and later tells to release.
 */
package wave.unlock.screenunlock.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SoundPlayer;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    private PrefStore prefs;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private SoundPlayer soundPlayer;

    private boolean screenOn;
    private boolean turboWakelock;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the delayed task
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private WakeLockRunnable wakeLockTask = new WakeLockRunnable();



    /**
     * Posts the lock task 500 ms after screen-off. When turboWakelock is false, nothing is
     * scheduled.
     */
    private void scheduleWakeLock() {
            if (turboWakelock)
                handler.postDelayed(wakeLockTask, 500);

    }

    /**
     * Drops the wake lock still waiting to be taken and the one held; the service calls this when
     * it stops, since no screen-on broadcast reaches this receiver after that.
     */
    public void releaseWakeLock() {
        handler.removeCallbacks(wakeLockTask);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {


        powerManager =
                (PowerManager) context.getSystemService(
                        Context.POWER_SERVICE);

        prefs = new PrefStore(context);

        // Re-read on every broadcast, so a settings change takes effect at the next screen-off.
        turboWakelock = prefs.getBoolean("chk_settingTurboWakelock");


        soundPlayer = new SoundPlayer(context);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            screenOn = true;
            soundPlayer.playSoundOn();

            handler.removeCallbacks(wakeLockTask);
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            screenOn = false;
            soundPlayer.playSoundOff();


            scheduleWakeLock();
        }

        // Calling startService on a running SuperService only delivers another onStartCommand,
        // which reads this extra.
        Intent i = new Intent(context, SuperService.class);
        i.putExtra("screenOn", screenOn);
        context.startService(i);

    }

    class WakeLockRunnable implements Runnable {
        @Override
        public void run() {
            // Each run makes a new lock object tagged screen off and replaces the reference to the
            // previous one.
            wakeLock =
                    powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "screen off");
            wakeLock.acquire();
        }
    }

}
