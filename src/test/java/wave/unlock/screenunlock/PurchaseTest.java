/*
 * Tests IAPActivity with a BillingServiceStandIn bound for the billing bind intent before each
 * test. Each test opens the screen and idles the main looper so posted work, including the service
 * connection, runs. It then taps the screen's dialog or feeds onActivityResult directly. The pro
 * flag in prefs under SettingKeys.proKey is the outcome checked, plus, on success, the toast and
 * the main screen.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.prefs;
import static wave.unlock.screenunlock.Phone.visible;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.prefs.SettingKeys;

/**
 * The upgrade screen against the billing stand-in, bound as the Play Store's service.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Registers the instance for the bind intent the screen uses, matching both the action and the
     * package, so bindService connects to it under that component name.
     */
    @Before
    public void bindTheStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app()));
    }

    private static IAPActivity openUpgrade() {
        IAPActivity upgrade = Robolectric.buildActivity(IAPActivity.class).setup().get();
        // Robolectric delivers service connections as posted main-looper tasks, so idle(0) runs
        // them before the dialog is used.
        idle(0);
        return upgrade;
    }

    @Test
    public void upgradeStartsTheBuyIntentForTheProductAndLeavesProUnset() {
        IAPActivity upgrade = openUpgrade();
        // The screen's choice of upgrade or cancel is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_upgradePro).performClick();
        assertFalse(dialog.isShowing());

        // The buy request reaches the screen as an IntentSender started for result, which the
        // shadow records. send() fires it, and the wrapped intent becomes the application's next
        // started activity, whose action and productId the assertions check.
        ShadowActivity.IntentSenderRequest request = shadowOf(upgrade).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        request.send();
        Intent buy = shadowOf(app()).getNextStartedActivity();
        assertEquals(BillingServiceStandIn.PURCHASE_ACTION, buy.getAction());
        assertEquals("example.smartscreen.pro", buy.getStringExtra("productId"));
        // No activity result has been delivered, so pro stays unset.
        assertFalse(prefs().getBoolean(SettingKeys.proKey));
    }

    @Test
    public void upgradeWithoutTheStoresServiceLeavesProUnset() {
        // Binding with this action now fails, so the upgrade tap happens with no billing service.
        // The test checks only that pro stays unset.
        shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        openUpgrade();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_upgradePro).performClick();
        assertFalse(prefs().getBoolean(SettingKeys.proKey));
    }

    @Test
    public void cancelClosesTheScreen() {
        IAPActivity upgrade = openUpgrade();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_canclePro).performClick();
        assertTrue(upgrade.isFinishing());
        assertFalse(prefs().getBoolean(SettingKeys.proKey));
    }

    @Test
    public void aPurchaseResultSetsProAndTheMainScreenHidesItsUnlockButton() {
        IAPActivity upgrade = openUpgrade();
        // RESPONSE_CODE 0 with purchase data naming the pro product is the result that sets pro.
        upgrade.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"example.smartscreen.pro\"}"));
        assertTrue(prefs().getBoolean(SettingKeys.proKey));
        assertTrue(ShadowToast.showedCustomToast("Upgraded to Pro. Thank you!", R.id.tv_toast));

        // Built only after the flag is set, so its setup sees pro and hides the unlock button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(visible(main, R.id.bt_unlock));
    }

    @Test
    public void aCancelledOrMalformedResultLeavesProUnset() {
        IAPActivity upgrade = openUpgrade();
        // A cancelled result and then an OK result whose data is not JSON are fed in turn, and
        // neither may set pro.
        upgrade.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        upgrade.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertFalse(prefs().getBoolean(SettingKeys.proKey));
    }
}
