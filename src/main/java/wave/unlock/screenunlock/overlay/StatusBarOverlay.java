/*
 * Places a transparent strip, as tall as the status bar, along the top of the screen. A downward
 * swipe on the strip opens the notification panel, and a double tap locks the screen. show()
 * builds a GestureDetector, sizes and positions the window from width and gravityMode, sets the
 * touch listener on barView and adds overlayView; hide() removes the view and drops the detector.
 * The listener does its own swipe check on ACTION_UP and hands every event to the detector, whose
 * GestureListener handles the double tap.
 */
package wave.unlock.screenunlock.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.util.List;

import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.util.CurrentAppResolver;
import wave.unlock.screenunlock.screenoff.ScreenLocker;

public class StatusBarOverlay {

    private ImageView barView;

    private View overlayView;

    private GestureDetector gestureDetector;
    private WindowManager windowManager;
    private int width = 150;
    /**
     * Modes 0 and 1 both centre the strip at the top, 2 puts it at the left and 3 at the right.
     * Any other value sets no gravity in show().
     */
    private int gravityMode = 0;
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    private ScreenLocker lockHelper;

    private DevicePolicyManager devicePolicyManager;

    public StatusBarOverlay(Context context, ImageView barView, WindowManager windowManager, View overlayView, int barSize, int gravityMode, DevicePolicyManager devicePolicyManager) {
        this.context = context;
        this.barView = barView;
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        this.devicePolicyManager = devicePolicyManager;
        this.width = barSize;
        this.gravityMode = gravityMode;
        // Centered mode spans the whole width of the screen
        if (this.gravityMode == 0) {
            this.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        lockHelper = new ScreenLocker(this.context, this.devicePolicyManager);
    }

    /**
     * Reads the framework dimension named status_bar_height. If that identifier is not found, this
     * returns 0 and the window is created 0 pixels tall.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * From Lollipop on, this goes straight to expandNotificationsPanel; before that it calls the
     * older expand method through reflection. Any exception from those calls, such as a missing
     * method, falls back to expandNotificationsPanel.
     */
    private void expandStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                expandNotificationsPanel();
            } else {
                Object service = context.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusbarManager.getMethod("expand");

                expand.invoke(service);
            }
        } catch (final Exception e) {
            expandNotificationsPanel();

            Log.d("StatusBar Error", String.valueOf(e.getMessage()));
        }
    }

    private void expandNotificationsPanel() {
        try {
            Object service = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("expandNotificationsPanel");

            expand.invoke(service);
        } catch (final Exception e) {
            // Failures are only logged, so the swipe then has no visible effect.
            Log.d("expandNotice Error", String.valueOf(e.getMessage()));
        }
    }

    public void show() {
        // Created before the touch listener is set, because the listener passes every event to it.
        // hide() sets it to null and the next show() makes a new one.
        gestureDetector = new GestureDetector(context, new GestureListener());

        layoutParams = new WindowManager.LayoutParams(
                width,
                getStatusBarHeight(),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);

        switch (gravityMode) {
            case 0:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;

        }

        String currentForegroundPackage = getForegroundPackage();

        // When this app is in front, the bar is painted grey so it can be seen, and 700 ms later
        // HideOverlayTask makes it fully transparent. new Handler() binds to the calling thread's
        // Looper, so show() must run on a thread that has one.
        if (currentForegroundPackage.contains(context.getPackageName())) {
            barView.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorGrey1));

            new Handler().postDelayed(new HideOverlayTask(), 700);
        }

        barView.findFocus();
        barView.setOnTouchListener(new View.OnTouchListener() {
            // Fields of this listener instance, so the down position is kept until the matching up
            // event arrives.
            float downX, upX;
            float downY, upY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();

                        // Only vertical travel matters and x is ignored. Any downward move counts:
                        // down at y=10 and up at y=11 opens the panel, while a tap with equal y
                        // does not.
                        if (downY < upY) {
                            //swipe down
                            expandStatusBar();
                        }

                        Log.d("Action Down", "Tapped at: (" + upX + "," + upY + ")");

                        break;
                    }
                }

                // On ACTION_DOWN the detector returns true because GestureListener.onDown does.
                // Returning true here is what keeps the later ACTION_UP coming to this listener.
                return gestureDetector.onTouchEvent(event);
            }
        });

        windowManager.addView(overlayView, layoutParams);
    }

    /**
     * Three paths by API level. From Lollipop MR1 it asks CurrentAppResolver, on Lollipop 5.0 it
     * takes the process name of the first running app process, and earlier it takes the top task's
     * package. Any exception leaves the empty name, which fails the contains check in show().
     */
    public String getForegroundPackage() {
        String currentApp = "";

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    currentApp = CurrentAppResolver.getForegroundPackage();
                } else {
                    List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
                    currentApp = tasks.get(0).processName;
                }
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                currentApp = tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
        }

        return currentApp;
    }

    public void hide() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            // Dropped together with the view; show() creates a fresh detector.
            gestureDetector = null;
            Log.d("destroy", "ok");
        }
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Locks without the foreground check that DoubleTapOverlay applies.
            lockHelper.lockScreen();

            return true;
        }
    }


    class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            // Alpha 0 only stops drawing; the view stays in the window and keeps receiving
            // touches.
            barView.setAlpha(0);
        }
    }
}
