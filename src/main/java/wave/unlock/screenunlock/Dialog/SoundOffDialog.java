/*
 * Stores a screen-off sound choice under soundOffPosition and soundOffDetail, shows it on the main
 * screen, and plays it once as a sample.
 */
package wave.unlock.screenunlock.Dialog;

import android.content.Context;

import wave.unlock.screenunlock.MainActivity;
import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.prefs.SoundPlayer;

/**
 * Picks the screen-off sound; position n plays R.raw.sN, 0 being none.
 */
public class SoundOffDialog extends ChoiceDialog {

    public SoundOffDialog(Context context) {
        super(context, R.string.tv_soundOff, R.array.array_sound);
    }

    @Override
    void onChosen(int position, String label) {
        prefs.putInt("soundOffPosition", position);
        prefs.putString("soundOffDetail", label);
        MainActivity.soundOffDetailText.setText(shownLabel(label));
        // This runs after the position is stored; in the tests, choosing 5 plays R.raw.s5.
        new SoundPlayer(getContext()).playSoundOff();
    }
}
