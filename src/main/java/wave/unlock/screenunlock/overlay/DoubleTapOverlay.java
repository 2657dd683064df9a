/*
 * Adds a one-pixel window in the top-right corner that watches touches across the screen and
 * treats two touches closer together than tapInterval milliseconds as a double tap. show() picks
 * the window type from lockScreenDoubleTap, installs the touch listener and adds the view, and
 * hide() removes it. A double tap calls lockScreen(), which locks only when the foreground package
 * is the home launcher or this app. On Lollipop and later that name comes from
 * SuperAccessibilityService.currentPackage, and before that from the running-task list.
 */
package wave.unlock.screenunlock.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import wave.unlock.screenunlock.Services.SuperAccessibilityService;
import wave.unlock.screenunlock.screenoff.ScreenLocker;

public class DoubleTapOverlay {

    /**
     * Static, so every instance shares one tap history. It starts at 0, so the first touch after
     * the class loads never counts as a second tap.
     */
    private static long lastTapTime;
    private Context context;
    private WindowManager windowManager;
    private boolean lockScreenDoubleTap = false;
    private int tapInterval;
    private WindowManager.LayoutParams layoutParams;

    private View overlayView;

    private ScreenLocker lockHelper;

    public DoubleTapOverlay(Context context, boolean lockScreenDoubleTap, int tapInterval, WindowManager windowManager, View overlayView, DevicePolicyManager devicePolicyManager) {
        this.context = context;
        this.windowManager = windowManager;
        this.overlayView = overlayView;

        this.lockScreenDoubleTap = lockScreenDoubleTap;
        this.tapInterval = tapInterval;

        // With an interval of 0, the test lastTapTime + 0 > now could only pass if the earlier
        // touch time were later than the current time, so 0 falls back to 200 ms.
        if (this.tapInterval == 0) {
            this.tapInterval = 200;
        }

        lockHelper = new ScreenLocker(this.context, devicePolicyManager);
    }


    /**
     * Same as useOverlayLayout except for the window type. The lockScreenDoubleTap flag decides
     * which of the two show() uses.
     */
    private void useLegacyLayout() {

        // A 1x1 non-focusable window leaves key input with other apps. FLAG_WATCH_OUTSIDE_TOUCH
        // delivers touches outside this pixel to the view as ACTION_OUTSIDE events, which is how
        // taps anywhere on the screen reach the listener.
        layoutParams = new WindowManager.LayoutParams(
                1,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.LA_88);

        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    private void useOverlayLayout() {

        // TYPE_SYSTEM_ERROR sits on a higher window layer than TYPE_SYSTEM_ALERT.
        layoutParams = new WindowManager.LayoutParams(
                1,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.LA_88);

        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * Asks the package manager which activity answers a HOME intent and returns that activity's
     * package. When several launchers exist and none is the default, the resolved activity can be
     * the system chooser, and the chooser's package is then returned.
     */
    private String getLauncherPackage() {

        String packageName = "";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        packageName = resolveInfo.activityInfo.packageName;
        Log.i("DoubleTapScreenOff", "findLauncherPackageName: " + resolveInfo.activityInfo.packageName);

        return packageName;
    }

    /**
     * The layout must be chosen before addView, which reads layoutParams. Each call builds new
     * params and a new listener for the same view.
     */
    public void show() {
        if (lockScreenDoubleTap) {
            useOverlayLayout();
        } else {
            useLegacyLayout();
        }

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // a second touch within the interval counts as a double tap
                if ((lastTapTime + tapInterval) > System.currentTimeMillis()) {
                    lockScreen();
                }

                // Stored after the check, so the current touch is compared with the previous one
                // and not with itself.
                lastTapTime = System.currentTimeMillis();

                return false;
            }
        });

        windowManager.addView(overlayView, layoutParams);
    }

    public void lockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Both tests use contains, so any current package name that includes the launcher's
            // name or this app's package as a substring passes.
            if(SuperAccessibilityService.currentPackage.contains(getLauncherPackage()) || SuperAccessibilityService.currentPackage.contains("wave.unlock.screenunlock"))
            {
                Log.i("DoubleTapScreenOff", "SetDoubleTap: "  +"Double tap ok by accessibility");

                lockHelper.lockScreen();
            }

        }else {
            // Needs an exact match. On failure getTopPackage returns an empty name, which equals
            // no launcher package, so a failed lookup means no lock.
            if (getLauncherPackage().equals(getTopPackage())) {
                lockHelper.lockScreen();
            }
        }
    }

    public String getTopPackage() {
        String currentApp = "";
        String tag = "DoubleTapScreenOff";

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                currentApp = getTopPackageFromUsageStats();

            } else {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                currentApp = tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            Log.i(tag, "Error: " + e.getMessage());
        }

        return currentApp;
    }

    /**
     * Queries daily usage stats for the last 10 seconds (1000 * 10 = 10000 ms before now) and
     * returns the package with the greatest last-used time. A null or empty result, or any
     * exception (dropped without logging), leaves the empty name.
     */
    public String getTopPackageFromUsageStats() {

        int api = Build.VERSION.SDK_INT;
        String topApp = "";
        String tag = "DoubleTapScreenOff";

        try {
            if (api >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();

                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);

                if (stats != null) {
                    SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();

                    for (UsageStats usageStats : stats) {
                        // Keyed by last-used time, so of two entries with the same time only the
                        // one later in the list is kept. lastKey() below is then the most recent
                        // use.
                        runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    if (runningTask != null && !runningTask.isEmpty()) {
                        topApp = runningTask.get(runningTask.lastKey()).getPackageName();
                        Log.i(tag, "getTopActivityFromL: " + topApp);
                    }
                }
            }
        } catch (Exception e) {
        }

        return topApp;
    }

    /**
     * Must follow show(), because WindowManager.removeView throws for a view it does not hold.
     */
    public void hide() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
    }


}
