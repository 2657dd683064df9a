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
    private SoundPlayer screenStateManager;

    private boolean screenOn;
    private boolean turboWakelock;



    private void scheduleWakeLock() {
            if (turboWakelock)
                new Handler().postDelayed(new WakeLockRunnable(), 500);

    }


    @Override
    public void onReceive(final Context context, final Intent intent) {


        powerManager =
                (PowerManager) context.getSystemService(
                        Context.POWER_SERVICE);

        prefs = new PrefStore(context);

        turboWakelock = prefs.getBoolean2("chk_settingTurboWakelock");


        screenStateManager = new SoundPlayer(context);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            screenOn = true;
            screenStateManager.playSoundOn();

            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            screenOn = false;
            screenStateManager.playSoundOff();


            scheduleWakeLock();
        }

        Intent i = new Intent(context, SuperService.class);
        i.putExtra("screenOn", screenOn);
        context.startService(i);

    }

    class WakeLockRunnable implements Runnable {
        @Override
        public void run() {
            wakeLock =
                    powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "screen off");
            wakeLock.acquire();
        }
    }

}
