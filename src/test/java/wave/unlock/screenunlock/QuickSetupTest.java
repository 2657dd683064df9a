/*
 * Tests ActivityQuickSetup against the grants each test arranges: the "DeviceAdmin" pref, the
 * usage-stats app op, overlay permission, and accessibility through
 * SuperAccessibilityService.serviceConnected and the "Access" extra. The status text reads "Done"
 * only when every grant asked for is present. Only then does a tap on it finish the screen. Each
 * missing grant shows a button whose tap starts the matching system screen. tearDown clears the
 * static serviceConnected flag, because a static outlives the test instance that set it.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.click;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.nextActivity;
import static wave.unlock.screenunlock.Phone.prefs;
import static wave.unlock.screenunlock.Phone.visible;

import android.app.AppOpsManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import wave.unlock.screenunlock.Dialog.DialogDetailSetup;
import wave.unlock.screenunlock.Receiver.Device_Admin;
import wave.unlock.screenunlock.Services.SuperAccessibilityService;

/**
 * The quick setup, opened by the main screen as it opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupTest {

    /**
     * Unlike Phone.openMain, this keeps the intent MainActivity started on setup and builds the
     * quick setup from it. The screen thus sees the extras MainActivity passes.
     */
    private static ActivityQuickSetup openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(ActivityQuickSetup.class, nextActivity(main)).setup().get();
    }

    @After
    public void tearDown() {
        SuperAccessibilityService.serviceConnected = false;
    }

    /**
     * Sets the usage-stats op to allowed for this app's uid and package.
     */
    private static void allowUsageAccess() {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    private static String status(ActivityQuickSetup setup) {
        return ((TextView) setup.findViewById(R.id.tv_quickSetup)).getText().toString();
    }

    @Test
    public void withoutAdminItAsksForItAndDeviceAdminStoresTheGrant() {
        // MODE_IGNORED denies the op outright, so usage access shows as missing alongside the
        // admin grant.
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ActivityQuickSetup setup = openFromMain();
        assertTrue(visible(setup, R.id.bt_activateAdmin));
        assertTrue(visible(setup, R.id.bt_appUsageAccess));
        assertFalse(visible(setup, R.id.bt_accessibilityService));
        assertEquals("Quick setup", status(setup));
        // While the status is not "Done", a tap on it leaves the screen open.
        click(setup, R.id.tv_quickSetup);
        assertFalse(setup.isFinishing());

        click(setup, R.id.bt_activateAdmin);
        // The admin request is started for result with the system's add-device-admin action.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(setup).getNextStartedActivityForResult().intent.getAction());
        // Sends the admin-enabled broadcast explicitly to Device_Admin, as the system does once
        // the user agrees. idle(0) delivers it, and the receiver stores the grant under
        // "DeviceAdmin".
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setClass(app(), Device_Admin.class);
        app().sendBroadcast(enabled);
        idle(0);
        assertTrue(prefs().getBoolean("DeviceAdmin"));
    }

    @Test
    public void withAdminAndUsageAccessItSaysDoneAndATapClosesIt() {
        prefs().putBoolean("DeviceAdmin", true);
        allowUsageAccess();
        // With admin, usage access and overlays all granted, and "Access" false, nothing is left
        // to ask for.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityQuickSetup setup = Robolectric.buildActivity(ActivityQuickSetup.class,
                new Intent(app(), ActivityQuickSetup.class).putExtra("Access", false)).setup().get();
        assertFalse(visible(setup, R.id.bt_activateAdmin));
        assertFalse(visible(setup, R.id.bt_appUsageAccess));
        assertEquals("Done", status(setup));
        click(setup, R.id.tv_quickSetup);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionItAsksForItAndIsNotDone() {
        prefs().putBoolean("DeviceAdmin", true);
        allowUsageAccess();
        // Overlay permission is not granted here, so the screen asks for it even though admin and
        // usage access are present.
        ActivityQuickSetup setup = Robolectric.buildActivity(ActivityQuickSetup.class).setup().get();
        assertTrue(visible(setup, R.id.bt_drawOtherApp));
        assertEquals("Quick setup", status(setup));
        click(setup, R.id.bt_drawOtherApp);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(setup).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aLaterGrantDoesNotHideAMissingAdminAndNoExtrasAreNeeded() {
        // Every grant but admin is present, including a connected accessibility service with
        // double-tap screen-off on. The screen is built with no extras at all, and the missing
        // admin must still show.
        allowUsageAccess();
        ShadowSettings.setCanDrawOverlays(true);
        prefs().putBoolean("toggle_doubleTapScreenOff", true);
        SuperAccessibilityService.serviceConnected = true;
        ActivityQuickSetup setup = Robolectric.buildActivity(ActivityQuickSetup.class).setup().get();
        assertTrue(visible(setup, R.id.bt_activateAdmin));
        assertEquals("Quick setup", status(setup));
        click(setup, R.id.tv_quickSetup);
        assertFalse(setup.isFinishing());
    }

    @Test
    public void theAccessibilityPromptOpensTheSettingsAndTheSetupHelp() {
        // "Access" true makes the screen show the accessibility button.
        ActivityQuickSetup setup = Robolectric.buildActivity(ActivityQuickSetup.class,
                new Intent(app(), ActivityQuickSetup.class).putExtra("Access", true)).setup().get();
        assertTrue(visible(setup, R.id.bt_accessibilityService));
        click(setup, R.id.bt_accessibilityService);
        // The tap starts two activities in order: the help dialog first, then the accessibility
        // settings. Each nextActivity call takes the next one.
        Intent help = nextActivity(setup);
        assertEquals(DialogDetailSetup.class.getName(), help.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity(setup).getAction());
        DialogDetailSetup detail = Robolectric.buildActivity(DialogDetailSetup.class, help).setup().get();
        // Its OK button finishes the help dialog.
        click(detail, R.id.bt_detailSetupOk);
        assertTrue(detail.isFinishing());
    }
}
