/*
 * Runs SuperAccessibilityService through connect, a window change and destroy, in that order, and
 * checks the static fields serviceConnected and currentPackage after each step.
 */
package wave.unlock.screenunlock.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The accessibility service as the system runs it: connected, then told of window changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    @Test
    public void recordsThePackageInFrontWhileConnected() {
        SuperAccessibilityService service = Robolectric.setupService(SuperAccessibilityService.class);
        service.onServiceConnected();
        assertTrue(SuperAccessibilityService.serviceConnected);

        // The test sends a window-state-changed event, and the package name it carries is expected
        // to end up in the static currentPackage.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.launcher");
        service.onAccessibilityEvent(event);
        assertEquals("com.example.launcher", SuperAccessibilityService.currentPackage);

        // Destroy has to clear both statics, setting the package back to the empty string, because
        // static fields outlive the service instance.
        service.onDestroy();
        assertFalse(SuperAccessibilityService.serviceConnected);
        assertEquals("", SuperAccessibilityService.currentPackage);
    }
}
