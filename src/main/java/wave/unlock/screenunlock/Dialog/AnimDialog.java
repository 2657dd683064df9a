/*
 * Stores a screen-off animation choice made in ChoiceDialog: the position under animPosition and
 * the label under animScreenOffDetail, then shows the label, or the none text when it is empty, on
 * the main screen.
 */
package wave.unlock.screenunlock.Dialog;

import android.content.Context;

import wave.unlock.screenunlock.MainActivity;
import wave.unlock.screenunlock.R;

/**
 * Picks the screen-off animation; positions follow AnimActivity's numbering, 0 being none.
 */
public class AnimDialog extends ChoiceDialog {

    public AnimDialog(Context context) {
        super(context, R.string.tv_animOff, R.array.array_anim);
    }

    @Override
    void onChosen(int position, String label) {
        prefs.putInt("animPosition", position);
        prefs.putString("animScreenOffDetail", label);
        MainActivity.animOffDetailText.setText(shownLabel(label));
    }
}
