/*
 * Maps a language list position to a stored index and language code, and applies a code to the
 * app's resources. setLanguage only writes "iLanguage" and "langCodeSelect" through PrefStore and
 * does not touch the locale. A caller must pass the stored code to applyLanguage for it to take
 * effect. Position 0 stores an empty code, which applyLanguage resolves to the system language.
 */
package wave.unlock.screenunlock.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageSetter {
    Context context;
    PrefStore prefs;
    /**
     * Mirrors the last position passed to setLanguage; it lives only in memory and starts at 0
     * whatever is stored.
     */
    int currentLanguage = 0;

    public LanguageSetter(Context c) {
        context = c;
        prefs = new PrefStore(context);
    }

    /**
     * Positions 0 to 10 each store the position plus its code; any other value matches no case and
     * changes nothing. For example, position 2 stores iLanguage=2 and langCodeSelect="vi".
     */
    public void setLanguage(int position) {
        switch (position) {
            case 0:
                currentLanguage = 0;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","");
                break;
            case 1:
                currentLanguage = 1;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","en");
                break;
            case 2:
                currentLanguage = 2;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","vi");
                break;
            case 3:
                currentLanguage = 3;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","de");
                break;
            case 4:
                currentLanguage = 4;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","pt");
                break;
            case 5:
                currentLanguage = 5;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","th");
                break;
            case 6:
                currentLanguage = 6;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","in");
                break;
            case 7:
                currentLanguage = 7;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","it");
                break;
            case 8:
                currentLanguage = 8;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","ja");
                break;

            case 9:
                currentLanguage = 9;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","fr");
                break;

            case 10:
                currentLanguage = 10;
                prefs.putInt("iLanguage", position);
                prefs.putString("langCodeSelect","ko");
                break;
        }
    }

    /**
     * Builds a Locale from the code, makes it the process default and pushes it into this
     * context's Resources. Only the locale is set on the new Configuration. Views already inflated
     * keep their old text. A null code throws in equals and is swallowed with the rest, which
     * leaves the locale as it was.
     */
    public void applyLanguage(String code) {
        try {
            String languageToLoad = code;
            // An empty code falls back to the system's language, which setDefault below leaves
            // unchanged.
            if (languageToLoad.equals("")) languageToLoad = Resources.getSystem().getConfiguration().locale.getLanguage();
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
    }

}
