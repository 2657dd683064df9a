/*
 * Wraps one private SharedPreferences file that the settings, sound, screen-lock and wake classes
 * all share. Each put opens the file and commits synchronously, so the value is stored when the
 * call returns. Each get reopens the file and returns a fixed default for a missing key: "" for
 * strings, false for booleans, 0 for ints. The class also carries a running-service check that
 * does not touch preferences.
 */
package wave.unlock.screenunlock.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    /**
     * Every read and write goes to this single file name; changing it would hide all previously
     * stored settings.
     */
    String prefsName = "SuperSmartScreen";

    Context context;

    public PrefStore(Context c) {
        context = c;
    }

    /**
     * commit() writes before returning, unlike apply(), so a following get sees the new value.
     */
    public void putInt(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Uses ctx for the lookup; the stored context only supplies the static service-name constant.
     * A match is an exact class-name comparison.
     */
    public boolean isServiceRunning(Class<?> cls, Context ctx) {
        ActivityManager manager = (ActivityManager)
                ctx.getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getString(String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Never returns null, because a missing key yields false.
     */
    public Boolean getBoolean(String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public int getInt(String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }
}
