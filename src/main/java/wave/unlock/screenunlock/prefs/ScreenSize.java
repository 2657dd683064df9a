/*
 * Returns the pixel width of the default display of the given activity's window manager. From
 * Honeycomb on it reads the size through Display.getSize into a Point, and on older versions it
 * falls back to Display.getWidth.
 */
package wave.unlock.screenunlock.prefs;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSize {

    public int getScreenWidth(Activity activity) {
        Display display;
        Point windowSize = new Point();
        WindowManager windowManager = activity.getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          display = windowManager.getDefaultDisplay();
          display.getSize(windowSize);

          return windowSize.x;
        }
        else {
          display = windowManager.getDefaultDisplay();
          return display.getWidth();
        }
    }
}
