/*
 * Plays one of twelve bundled raw sounds chosen by stored positions. playSoundOn reads
 * "soundOnPosition", playSoundOff reads "soundOffPosition", and both pass the matching resource to
 * playSound. A position of 0, which is also what a missing key gives, or any value outside 1 to 12
 * matches no case, so it means no sound. Each call creates its own MediaPlayer, so overlapping
 * calls play at the same time.
 */
package wave.unlock.screenunlock.prefs;

import android.content.Context;
import android.media.MediaPlayer;

import wave.unlock.screenunlock.R;

public class SoundPlayer {

    private Context context;
    private PrefStore prefs;

    public SoundPlayer(Context c) {
        context = c;
        prefs = new PrefStore(context);
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be prepared, and the resulting
     * exception from start is caught, so a failure is silent. The player is released in its
     * completion listener, and no other reference keeps it.
     */
    private void playSound(int resource) {
        try {
            MediaPlayer mp = MediaPlayer.create(context, resource);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
        }
    }

    public void playSoundOn() {
        // For example, a stored value of 3 plays R.raw.s3.
        switch (prefs.getInt("soundOnPosition")) {
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
        }
    }

    public void playSoundOff() {
        // Uses the same position-to-sound mapping as playSoundOn, so both settings pick from one
        // list.
        switch (prefs.getInt("soundOffPosition")) {
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
        }
    }

}
