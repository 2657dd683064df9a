/*
 * Decides whether to lock the screen, then either plays a lock animation or locks at once. The
 * constructor reads the vibration and mode settings from PrefStore only once, so later changes
 * need a new instance. lockIfNeeded locks unconditionally in "all" mode. Otherwise it asks
 * shouldLockScreen, which checks the foreground app against the home launcher or reads the
 * full-screen flag written by FullScreenDetector. lockScreen starts AnimActivity when an animation
 * is selected, or else calls DevicePolicyManager.lockNow, which requires the app to be an active
 * device admin.
 */
package wave.unlock.screenunlock.screenoff;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import wave.unlock.screenunlock.AnimActivity;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;
import wave.unlock.screenunlock.prefs.VibrationHelper;

public class ScreenLocker {

    private Context context;
    private PrefStore prefs;
    private DevicePolicyManager policyManager;
    private int animPosition = 0, animOffset;
    private boolean vibrateEnabled, enableNonFullScreen, enableHomeScreen, enableAll;
    private Intent animIntent;

    public ScreenLocker(Context mContext,DevicePolicyManager dpm) {
        context = mContext;
        policyManager = dpm;
        prefs = new PrefStore(context);
        vibrateEnabled = prefs.getBoolean("chk_settingVibrate");
        enableAll = prefs.getBoolean("rad_settingEnableAll");
        enableHomeScreen = prefs.getBoolean("rad_settingEnableHomeScreen");
        enableNonFullScreen = prefs.getBoolean("rad_settingEnableNon_fullScreen");

        // With neither narrower mode stored, locking falls back to always, so a fresh install
        // locks on every request.
        if (!enableNonFullScreen && !enableHomeScreen)
            enableAll = true;

        animIntent = new Intent(context, AnimActivity.class);
        // NEW_TASK is required because the context here need not be an Activity.
        animIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Home-screen mode takes precedence over non-full-screen mode. It locks only when the
     * foreground package equals the default launcher's package. With no default chosen, the home
     * intent resolves to the system chooser, and then any installed launcher counts.
     */
    private boolean shouldLockScreen() {
        if (enableHomeScreen) {
            String homePackage = getHomePackageName(), currentApp = getCurrentAppPackage();
            // Collects the package of every activity that answers the home intent; this list is
            // only consulted when no default launcher is set.
            List<String> launchers = new ArrayList<String>();
            for (ResolveInfo launcher : context.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0))
                launchers.add(launcher.activityInfo.packageName);
            return homePackage.equals(currentApp) || (!launchers.contains(homePackage) && launchers.contains(currentApp));
        } else if (enableNonFullScreen) {
            // A missing flag reads as false, so if FullScreenDetector has never run, the app
            // counts as not full screen and the screen locks.
            return !prefs.getBoolean("isFullScreen");
        } else
            return false;
    }

    /**
     * Lollipop and later use usage stats, where an empty result matches no launcher and blocks
     * home-screen locking. Older versions take the top activity of the most recent task.
     */
    private String getCurrentAppPackage() {
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentApp = getTopPackageName();
        } else {
            currentApp = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        Log.i("SetScreenOff", "app current: " + currentApp);
        return currentApp;
    }

    public void lockIfNeeded() {
        if (enableAll) {
            lockScreen();
        } else if (shouldLockScreen())
            lockScreen();
    }

    /**
     * Queries usage buckets for the last 10,000 ms and keys them by last-used time in a TreeMap,
     * so lastKey is the most recently used package; entries with equal timestamps overwrite each
     * other. Returns "" when the stats are null or empty, or when the query throws.
     */
    public String getTopPackageName() {
        String topPackageName = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                if (stats != null) {
                    SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        runningTask.put(usageStats.getLastTimeUsed(),
                                usageStats);
                    }
                    if (runningTask.isEmpty()) {
                        return topPackageName;
                    }

                    topPackageName =  runningTask.get(runningTask.lastKey()).getPackageName();

                    Log.i("SetScreenOff", "getTopActivtyFromLolipopOnwards: " + topPackageName);
                }
            }
        } catch (Exception e) {
        }
        return topPackageName;
    }

    /**
     * Vibrates for 30 ms first if enabled. animOffset is 900 plus the seek bar value, so a stored
     * 100 gives 1000. An animation position above 0 resets the static SettingKeys.animPreview to
     * false and starts AnimActivity. Position 0 locks directly. Any exception, including a refused
     * lockNow, is swallowed.
     */
    public void lockScreen() {
        try {
            if (vibrateEnabled) new VibrationHelper(context).vibrate(30);
            animPosition = prefs.getInt("animPosition");
            animOffset = 900 + prefs.getInt("seekBar_animOffSpeed");

            if (animPosition > 0) {
                SettingKeys.animPreview = false;
                context.startActivity(animIntent);
            } else policyManager.lockNow();
        } catch (Exception e) {
        }


    }

    /**
     * resolveActivity returns the user's default home activity, or the system chooser when no
     * default is set, which shouldLockScreen relies on.
     */
    public String getHomePackageName() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
        String currentDefaultHome = resolveInfo.activityInfo.packageName;
        Log.i("SetScreenOff", currentDefaultHome);
        return currentDefaultHome;
    }
}
