/*
 * Holds a context and a PrefStore for settings code; init, resetState and refresh have empty
 * bodies, so construction only stores these two fields.
 */
package wave.unlock.screenunlock.prefs;

import android.content.Context;

public class SettingsBase {

    PrefStore prefs;
    Context context;

    public SettingsBase(Context c) {
        context = c;
        init();
        prefs = new PrefStore(context);
    }

    private void init() {

    }

    private void resetState() {
        init();
    }

    public void refresh() {

    }
}
