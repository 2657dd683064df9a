/*
 * Stores a screen-on sound choice under soundOnPosition and soundOnDetail, shows it on the main
 * screen, and plays it once as a sample.
 */
package wave.unlock.screenunlock.Dialog;

import android.content.Context;

import wave.unlock.screenunlock.MainActivity;
import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.prefs.SoundPlayer;

/**
 * Picks the screen-on sound; position n plays R.raw.sN, 0 being none.
 */
public class SoundOnDialog extends ChoiceDialog {

    public SoundOnDialog(Context context) {
        super(context, R.string.tv_soundOn, R.array.array_sound);
    }

    @Override
    void onChosen(int position, String label) {
        prefs.putInt("soundOnPosition", position);
        prefs.putString("soundOnDetail", label);
        MainActivity.soundOnDetailText.setText(shownLabel(label));
        // This runs after the position is stored, so the sample follows the choice just made, for
        // example position 5 plays R.raw.s5.
        new SoundPlayer(getContext()).playSoundOn();
    }
}
