/*
 * Detects whether the foreground app is full screen. It adds an invisible, non-focusable overlay
 * sized to match its parent and compares the overlay's laid-out size with the display size.
 * start() adds the view and registers a layout listener, and each layout pass writes the result to
 * isFullScreen and to the "isFullScreen" preference that ScreenLocker reads in its non-full-screen
 * mode. stop() does nothing until start() has created the view.
 */
package wave.unlock.screenunlock.screenoff;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import wave.unlock.screenunlock.prefs.PrefStore;

public class FullScreenDetector {


    private Context context;
    private View view;
    private int screenHeight = 0, screenWidth = 0;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PrefStore prefs;
    private boolean isFullScreen;

    public FullScreenDetector(Context mContext)
    {
        context = mContext;
        prefs = new PrefStore(context);
    }

    /**
     * Returns 0 if the lookup throws; with both sizes 0, a non-zero overlay width fails the width
     * test and the layout listener reports full screen.
     */
    private int getScreenHeight() {
        int screen_h = 0;
        try {
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowService.getDefaultDisplay();
            screen_h = display.getHeight();
        } catch (Exception e) {
        }
        return screen_h;
    }

    private int getScreenWidth() {
        int screen_w = 0;
        try {
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowService.getDefaultDisplay();
            screen_w = display.getWidth();
        } catch (Exception e) {
        }
        return screen_w;
    }

    public void start() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // A system overlay sits above other apps, so its laid-out height follows the space the
        // system leaves. FLAG_NOT_FOCUSABLE sends key input to the app underneath. TRANSPARENT
        // keeps the overlay invisible.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;

        view = new View(context);

        windowManager.addView(view, layoutParams);
        // Display sizes are read once here and then reused by every later layout pass.
        screenHeight = getScreenHeight();
        screenWidth = getScreenWidth();
        // On a 1080x1920 display, an overlay of 1080x1848 means normal mode. An overlay of
        // 1080x1920 means full screen.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A full-width overlay shorter than the display means the status bar is visible
                if (screenHeight != view.getHeight() && screenWidth == view.getWidth()) {
                    Log.d("Full", "normal");
                    isFullScreen = false;
                    prefs.putBoolean("isFullScreen", false);
                } else {
                    isFullScreen = true;
                    Log.d("Full", "full screen");
                    prefs.putBoolean("isFullScreen", true);
                }
            }
        });
    }

    /**
     * Removing the overlay ends its layout callbacks; the stored preference keeps the last value
     * written.
     */
    public void stop() {
        if (view != null) {
            windowManager.removeView(view);
            screenHeight = 0;
            screenWidth = 0;
        }
    }
}
