/*
 * Every test opens MainActivity through Phone or Robolectric, clicks its views, and reads back
 * PrefStore, the screen's texts, the started intents and the latest dialog. PrefStore is shared
 * with the code under test, so values put before openMain are what the screen shows.
 */
package wave.unlock.screenunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wave.unlock.screenunlock.Phone.app;
import static wave.unlock.screenunlock.Phone.click;
import static wave.unlock.screenunlock.Phone.drag;
import static wave.unlock.screenunlock.Phone.idle;
import static wave.unlock.screenunlock.Phone.locked;
import static wave.unlock.screenunlock.Phone.nextActivity;
import static wave.unlock.screenunlock.Phone.openMain;
import static wave.unlock.screenunlock.Phone.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import wave.unlock.screenunlock.Dialog.AboutDialog;
import wave.unlock.screenunlock.Dialog.AnimDialog;
import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Receiver.Device_Admin;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

/**
 * The main screen: what it shows, where its rows lead, the master toggle and its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * This is the same store that the app reads, so puts here act as the user's earlier choices.
     */
    private final PrefStore prefs = prefs();

    @Before
    public void setUp() {
        // animPreview is static and is set by the preview tests, so it is cleared before each
        // test.
        SettingKeys.animPreview = false;
    }

    /**
     * Reads a view's text as a plain String for assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the latest dialog is showing, then returns its lv_choice list, which holds the
     * options of any ChoiceDialog.
     */
    private static ListView choices() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.lv_choice);
    }

    @Test
    public void showsTheStoredStateOfEachRow() {
        // These are set before openMain so that the screen finds them when it is built.
        prefs.putBoolean("toggle_shake", true);
        prefs.putBoolean("toggle_pocket", true);
        prefs.putString("animScreenOffDetail", "Zoom in");
        prefs.putString("soundOnDetail", "Tone 3");
        prefs.putString("languageDetailSelect", "Deutsch");
        MainActivity main = openMain();
        assertEquals("ON", text(main, R.id.tv_shakeDetail));
        // Keys that were never stored read as OFF, and an unset sound label reads as None.
        assertEquals("OFF", text(main, R.id.tv_proximityDetail));
        assertEquals("ON", text(main, R.id.tv_pocketDetail));
        assertEquals("Zoom in", text(main, R.id.tv_animOffDetail));
        assertEquals("Tone 3", text(main, R.id.tv_soundOnDetail));
        assertEquals("None", text(main, R.id.tv_soundOffDetail));
        assertEquals("Deutsch", text(main, R.id.tv_languageDetail));
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = openMain();
        // Parallel arrays: the row at index i must open the screen at index i.
        int[] rows = {R.id.layout_shake, R.id.layout_proximity, R.id.layout_pocket, R.id.layout_smartCover,
                R.id.layout_doubleTapOff, R.id.layout_doubleTapStatusBar, R.id.layout_timer,
                R.id.layout_language, R.id.layout_moreSetting, R.id.bt_unlock};
        Class<?>[] screens = {ShakeSensorActivity.class, ProximitySensorActivity.class,
                PocketSensorActivity.class, SmartCoverActivity.class, DoubleTapScreenOffActivity.class,
                DoubleTapStatusBarActivity.class, TimePickerOnOff.class, ActivityLanguage.class,
                MoreSettingActivity.class, IAPActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent intent = nextActivity(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Building each started screen checks that it comes up from the very intent the row
            // sent.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
        }
    }

    @Test
    public void theMasterToggleStartsAndStopsTheServiceWithDeviceAdmin() {
        // With DeviceAdmin stored, the toggle may start the service; the next test covers the case
        // without it.
        prefs.putBoolean("DeviceAdmin", true);
        MainActivity main = openMain();
        // Each click flips toggle_start and starts or stops SuperService to match.
        click(main, R.id.toggle_start);
        assertTrue(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        click(main, R.id.toggle_start);
        assertFalse(prefs.getBoolean("toggle_start"));
        assertEquals(SuperService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutDeviceAdminTheQuickSetupOpensAndNothingStarts() {
        // Built without Phone.openMain and with no DeviceAdmin stored, so creating it sends the
        // user to ActivityQuickSetup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityQuickSetup.class.getName(), nextActivity(main).getComponent().getClassName());
        click(main, R.id.toggle_start);
        // Without admin, the click changes nothing that is stored.
        assertFalse(prefs.getBoolean("toggle_start"));
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void proximityAndSmartCoverExcludeEachOther() {
        MainActivity main = openMain();
        // Smart cover goes on first, then proximity; switching proximity on turns smart cover off,
        // both in the store and on screen.
        click(main, R.id.swc_smartCoverCustom);
        click(main, R.id.swc_proximityCustom);
        assertTrue(prefs.getBoolean("toggle_proximity"));
        assertFalse(prefs.getBoolean("toggle_smartCover"));
        assertEquals("OFF", text(main, R.id.tv_smartCoverDetail));
    }

    @Test
    public void theDoubleTapSwitchNeedsAPurchase() {
        MainActivity main = openMain();
        // Without pro, the switch stays off and sends the user to IAPActivity.
        click(main, R.id.swc_doubleTapOffCustom);
        assertFalse(prefs.getBoolean("toggle_doubleTapScreenOff"));
        assertEquals(IAPActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        // Pro alone is not enough: without overlay permission the switch still stays off and opens
        // ActivityQuickSetup.
        Phone.buyPro();
        click(main, R.id.swc_doubleTapOffCustom);
        assertFalse(prefs.getBoolean("toggle_doubleTapScreenOff"));
        assertEquals(ActivityQuickSetup.class.getName(), nextActivity(main).getComponent().getClassName());

        // The screen is reopened after the overlay permission is granted; now the switch turns on
        // and shows ON.
        ShadowSettings.setCanDrawOverlays(true);
        main = openMain();
        click(main, R.id.swc_doubleTapOffCustom);
        assertTrue(prefs.getBoolean("toggle_doubleTapScreenOff"));
        assertEquals("ON", text(main, R.id.tv_doubleTapOffDetail));
    }

    @Test
    public void theChosenAnimationAndSpeedAreStoredAndThePreviewDoesNotLock() {
        MainActivity main = openMain();
        click(main, R.id.layout_animOff);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnimDialog);
        // Item 3 of array_anim is Zoom in; it is stored with its position and shown, and the
        // dialog closes.
        shadowOf(choices()).performItemClick(3);
        assertEquals(3, prefs.getInt("animPosition"));
        assertEquals("Zoom in", prefs.getString("animScreenOffDetail"));
        assertEquals("Zoom in", text(main, R.id.tv_animOffDetail));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Progress 250 is stored as it is, while the label shows 350, which is 100 more than the
        // progress.
        drag((SeekBar) main.findViewById(R.id.seekBar_animOffSpeed), 250);
        assertEquals(250, prefs.getInt("seekBar_animOffSpeed"));
        assertEquals("350", text(main, R.id.tv_animOffSpeed));

        // The preview starts AnimActivity, which finishes after 1150 ms of looper time without
        // locking, since previews set animPreview.
        click(main, R.id.bt_animOffPreView);
        Intent preview = nextActivity(main);
        assertEquals(AnimActivity.class.getName(), preview.getComponent().getClassName());
        AnimActivity anim = Robolectric.buildActivity(AnimActivity.class, preview).setup().get();
        idle(1150);
        assertTrue(anim.isFinishing());
        assertFalse(locked());
    }

    @Test
    public void choosingNoAnimationShowsNoneAndPreviewsNothing() {
        // A real animation is stored first, so choosing none must replace it.
        prefs.putInt("animPosition", 2);
        MainActivity main = openMain();
        // The custom button opens the same dialog as the row.
        click(main, R.id.bt_animOffCustom);
        shadowOf(choices()).performItemClick(0);
        assertEquals("", prefs.getString("animScreenOffDetail"));
        assertEquals("None", text(main, R.id.tv_animOffDetail));
        // With none chosen, the preview button starts no activity.
        click(main, R.id.bt_animOffPreView);
        assertNull(nextActivity(main));
    }

    @Test
    public void theChosenSoundIsStoredShownAndPlayed() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports a 200 ms sound and every new player is collected, so each play can
        // be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = openMain();
        click(main, R.id.layout_soundOff);
        // Choosing item 5 plays the sound once from SoundOffDialog.
        shadowOf(choices()).performItemClick(5);
        assertEquals(5, prefs.getInt("soundOffPosition"));
        assertEquals("Tone 5", text(main, R.id.tv_soundOffDetail));
        // The custom button plays the stored sound again, which makes two players, both on
        // R.raw.s5 and both started.
        click(main, R.id.bt_soundOffCustom);
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(R.raw.s5, player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    @Test
    public void theMenuButtonShowsTheAboutDialog() {
        MainActivity main = openMain();
        // The menu button opens AboutDialog, whose version line comes from the package's
        // versionName.
        click(main, R.id.bt_menu);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // OK dismisses the dialog.
        about.findViewById(R.id.bt_aboutOk).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void theOtherAppRowOpensTheStoreAndFallsBackToTheWeb() {
        MainActivity main = openMain();
        // The market scheme is tried first.
        click(main, R.id.layout_statusBarPro);
        assertEquals("market", nextActivity(main).getData().getScheme());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.otherapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser is made to resolve the web address, and checkActivities makes starting an
        // unresolvable activity throw, so the market intent fails and the row falls back to the
        // web intent.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app()).checkActivities(true);
        click(main, R.id.layout_statusBarPro);
        // The fallback opens the same web address that was registered.
        assertEquals(web.getData(), nextActivity(main).getData());
    }

    @Test
    public void uninstallRemovesTheAdminAndOpensTheSystemUninstall() {
        prefs.putBoolean("DeviceAdmin", true);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), Device_Admin.class);
        shadowOf(dpm).setActiveAdmin(admin);
        MainActivity main = openMain();

        click(main, R.id.bt_uninstall);
        // Cancelling the confirm dialog starts nothing and leaves the admin active.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_canclePro).performClick();
        assertNull(nextActivity(main));
        assertTrue(dpm.isAdminActive(admin));

        click(main, R.id.bt_uninstall);
        // Confirming starts ACTION_DELETE for this package and deactivates the admin, which
        // Android requires before an active device admin app can be uninstalled.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_upgradePro).performClick();
        Intent uninstall = nextActivity(main);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:wave.unlock.screenunlock", uninstall.getDataString());
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void aChosenLanguageRestartsTheMainScreenInIt() {
        ActivityLanguage language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        // Item 2 is the language whose code is vi; picking it finishes the list screen.
        shadowOf((ListView) language.findViewById(R.id.lv_language)).performItemClick(2);
        assertTrue(language.isFinishing());

        // The next main screen shows a confirm dialog; confirming stores langCodeSelect, finishes
        // the screen and starts it again.
        MainActivity main = openMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_upgradePro).performClick();
        assertEquals("vi", prefs.getString("langCodeSelect"));
        assertTrue(main.isFinishing());
        // The restarted screen shows its texts in the chosen language.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, nextActivity(main)).setup().get();
        assertEquals("TẮT", text(restarted, R.id.tv_shakeDetail));
        assertEquals("Tiếng Việt", text(restarted, R.id.tv_languageDetail));

        language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        // Item 0 switches back, and the restarted screen reads OFF again.
        shadowOf((ListView) language.findViewById(R.id.lv_language)).performItemClick(0);
        main = openMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_upgradePro).performClick();
        restarted = Robolectric.buildActivity(MainActivity.class, nextActivity(main)).setup().get();
        assertEquals("OFF", text(restarted, R.id.tv_shakeDetail));
    }
}
