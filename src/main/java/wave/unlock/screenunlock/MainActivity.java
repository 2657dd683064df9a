/*
 * Main settings screen of the screen unlock app. It binds the feature switches, row layouts and
 * detail texts to values in PrefStore, and it starts, stops or restarts SuperService from the
 * master toggle. onCreate applies the stored language, inflates the layout, then runs bindViews,
 * createIntents, loadSettings and initAnimOffSpeed in that order, because each step uses views,
 * intents or preferences set up by an earlier one. Each feature switch stores its toggle key,
 * updates its On/Off text and, when the master flag was on at the last loadSettings, stops and
 * starts SuperService again. onResume and onPostResume show a pending language dialog, send the
 * user to quick setup while device admin or usage access is missing, and resync the master toggle
 * with whether the service is actually running.
 */
package wave.unlock.screenunlock;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zig.ActivityHook;
import com.zig.ZikZak;

import wave.unlock.screenunlock.Dialog.AboutDialog;
import wave.unlock.screenunlock.Dialog.AnimDialog;
import wave.unlock.screenunlock.Dialog.SoundOffDialog;
import wave.unlock.screenunlock.Dialog.SoundOnDialog;
import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Receiver.Device_Admin;
import wave.unlock.screenunlock.Services.SuperAccessibilityService;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.LanguageSetter;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;
import wave.unlock.screenunlock.prefs.SettingsBase;
import wave.unlock.screenunlock.prefs.SoundPlayer;

/**
 * Serves as both the click listener and the checked-change listener for its own views. For a
 * switch tap the framework flips the state first, which fires onCheckedChanged, and then calls
 * onClick, so onClick sees the new checked state.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    /**
     * These are static, so every new MainActivity overwrites them in bindViews and they point to
     * the views of the most recently bound instance.
     */
    public static TextView shakeDetailText, proximityDetailText, pocketDetailText, smartCoverDetailText,
            doubleTapOffDetailText, doubleTapStatusBarDetailText, animOffDetailText, soundOnDetailText,
            soundOffDetailText, timerDetailText, languageDetailText;


    /**
     * Master on/off switch. onCreate sets it from the stored "toggle_start" value, and
     * onPostResume sets it from whether SuperService is really running.
     */
    ToggleButton startToggle;
    ImageButton menuIconButton;

    /**
     * Row layouts that open detail screens or dialogs through onClick.
     */
    LinearLayout shakeLayout, proximityLayout, pocketLayout, smartCoverLayout,
                 doubleTapOffLayout, doubleTapStatusBarLayout, animOffLayout,
                 soundOnLayout, soundOffLayout, moreSettingLayout, timerLayout,
                 languageLayout, statusBarProLayout;

    /**
     * Feature switches. Their checked-change and click callbacks both go to this activity.
     */
    SwitchCompat shakeSwitch, proximitySwitch, pocketSwitch, smartCoverSwitch,
          doubleTapOffSwitch, doubleTapStatusBarSwitch;

    ImageButton animOffButton, soundOnButton, soundOffButton, moreSettingButton;
    Button unlockButton, uninstallButton, menuButton;

    /**
     * Built once in createIntents; superServiceIntent is built in onCreate instead.
     * quickSetupIntent carries Access=false, unlike the separate Access=true intent that
     * requestAccessibility builds.
     */
    Intent shakeIntent, proximityIntent, pocketIntent, smartCoverIntent,
    doubleTapOffIntent, doubleTapStatusBarIntent, moreSettingIntent, superServiceIntent,
    timerIntent,unlockIntent,quickSetupIntent;

    /**
     * The three dialogs are created once in createIntents and reused on every show.
     */
    SoundOnDialog soundOnDialog;
    SoundOffDialog soundOffDialog;
    AnimDialog animOffDialog;
    /**
     * Reused by the top menu icon; the bt_menu button builds a fresh AboutDialog each time
     * instead.
     */
    AboutDialog menuDialog;
    /**
     * Created in onCreate before bindViews, because bindViews ends with updateUnlockButton, which
     * reads the pro flag from it.
     */
    PrefStore preferences;
    //Initial states
    boolean startEnabled;
    /**
     * Snapshot of stored flags taken by loadSettings. onCheckedChanged reads startEnabled from
     * this snapshot, not from the live toggle, so flipping the master toggle does not change
     * whether later feature changes restart the service until loadSettings runs again in
     * onPostResume.
     */
    boolean shakeEnabled;
    /**
     * Sub-option flags. When both flags of a pair are false, clicking that feature's switch on
     * opens its detail screen (see onClick).
     */
    boolean shakeOnChecked, shakeOffChecked;
    boolean proximityEnabled;
    boolean swipeOnChecked, swipeOffChecked;
    boolean pocketEnabled;
    boolean pocketOnChecked, pocketOffChecked;
    boolean smartCoverEnabled, doubleTapOffEnabled , doubleTapStatusBarEnabled,timerEnabled;


    // animation speed off adjust
    TextView animOffSpeedText;
    /**
     * Range 0..900. The label shows progress + 100, so the displayed speed runs from 100 to 1000.
     */
    SeekBar animOffSpeedBar;
    Button animPreviewButton;

    // ads news section
    private SettingsBase adsHelper;
    /**
     * Tapping this layout triggers adsHelper.refresh().
     */
    RelativeLayout adsNewsLayout;


    /**
     * Linear scan of the running services that compares fully qualified class names and returns
     * true on the first match. Integer.MAX_VALUE puts no cap on the list length, and an empty list
     * gives false.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context ctx)
    {
        ActivityManager manager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(
                    service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    } // end

    /**
     * Runs on every onResume, so quick setup opens again each time the activity comes back while a
     * requirement is still missing. The device admin flag is checked first; usage access is only
     * checked on API 21+ once that flag is set.
     */
    private void ensurePermissions() {
        // Uses a fresh PrefStore instead of the preferences field.
        PrefStore prefs = new PrefStore(this);
        if (!prefs.getBoolean("DeviceAdmin")) {
            // Device admin not granted yet: open the quick setup
            try {
                startActivity(quickSetupIntent);
            } catch (Exception e) {
                // ignore
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasUsageAccess()) {
            startActivity(quickSetupIntent);
        }
    }

    /**
     * Both branches open the system uninstall screen for this package. When the stored flag says
     * device admin is active, the admin is deactivated first, because Android refuses to uninstall
     * a package that is an active device administrator.
     */
    private void uninstallApp() {
        if (preferences.getBoolean("DeviceAdmin")) {

            ComponentName mComponentName = new ComponentName(this, Device_Admin.class);
            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Deactivates the admin component declared by Device_Admin.
            mDPM.removeActiveAdmin(mComponentName);

            Intent intent = new Intent(Intent.ACTION_DELETE);
            // A "package:" URI naming this app tells ACTION_DELETE which package to remove.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Reuses the dialog_iap layout and relabels its buttons and texts for a language confirmation.
     * OK applies the language stored at "languagePosition" and records its label. Both buttons
     * clear "iSelectLang", which otherwise makes onResume show this dialog again.
     */
    public void showLanguageDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A translucent format plus a fully transparent background lets the layout draw its own
        // card over a dimmed full-screen window.
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap);
        // A tap outside does not close it, so the dialog ends through one of its two buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);

        final TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_upgradePro);
        final TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_canclePro);
        bt_ok.setText(context.getResources().getString(R.string.bt_ok));
        bt_cancel.setText(context.getResources().getString(R.string.bt_cancel));


        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        final TextView tv_message = (TextView) dialog.findViewById(R.id.tv_dialog_message);


        tv_title.setText(context.getResources().getString(R.string.tv_language));
        tv_message.setText(context.getResources().getString(R.string.tv_languageDetail));

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position_save = preferences.getInt("languagePosition");
                LanguageSetter languageSetter = new LanguageSetter(MainActivity.this);
                // Applies the language by its stored list position; the position is expected to
                // have been saved under "languagePosition" before "iSelectLang" was set.
                languageSetter.setLanguage(position_save);

                String languageDetail = preferences.getString("languageDetail");
                // Copies the chosen label into "languageDetailSelect", which onCreate reads to
                // fill the language row.
                preferences.putString("languageDetailSelect", languageDetail);

                // Finishes this instance and starts a new one so the screen is rebuilt under the
                // new language. The new onCreate rebinds the static languageDetailText and fills
                // it from "languageDetailSelect".
                finish();
                Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(mainIntent);
                languageDetailText.setText(preferences.getString("languageDetail"));

                // Cleared so the next onResume does not show the dialog again.
                preferences.putBoolean("iSelectLang", false);

                dialog.dismiss();
            }
        });


        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel keeps the current language and only clears the pending flag.
                preferences.putBoolean("iSelectLang", false);
                dialog.dismiss();
            }
        });
        // Any exception from show() is swallowed, so the dialog is silently skipped.
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    public void initPlaceholder() {
    }
    /**
     * Binds the ads layout and gives it a click handler that calls SettingsBase.refresh().
     */
    public void setupAds() {

        adsNewsLayout = (RelativeLayout) findViewById(R.id.layout_ads_news);
        adsHelper = new SettingsBase(MainActivity.this);

        adsNewsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adsHelper.refresh();
            }
        });
    }

    /**
     * Must run before loadSettings. Restoring switch states there fires onCheckedChanged, and that
     * path can use unlockIntent or quickSetupIntent.
     */
    public void createIntents() {

        shakeIntent = new Intent(MainActivity.this, ShakeSensorActivity.class);
        proximityIntent = new Intent(MainActivity.this, ProximitySensorActivity.class);
        pocketIntent = new Intent(MainActivity.this, PocketSensorActivity.class);
        smartCoverIntent = new Intent(MainActivity.this, SmartCoverActivity.class);
        doubleTapOffIntent = new Intent(MainActivity.this, DoubleTapScreenOffActivity.class);
        doubleTapStatusBarIntent = new Intent(MainActivity.this, DoubleTapStatusBarActivity.class);
        moreSettingIntent = new Intent(MainActivity.this, MoreSettingActivity.class);
        timerIntent = new Intent(MainActivity.this, TimePickerOnOff.class);
        unlockIntent=new Intent(MainActivity.this,IAPActivity.class);
        quickSetupIntent=new Intent(MainActivity.this,ActivityQuickSetup.class);
        // The Access=false extra separates this general setup launch from the accessibility
        // request in requestAccessibility, which passes true.
        quickSetupIntent.putExtra("Access",false);

        // The dialogs are bound to this activity and live as long as it does.
        animOffDialog = new AnimDialog(MainActivity.this);
        soundOnDialog = new SoundOnDialog(MainActivity.this);
        soundOffDialog = new SoundOffDialog(MainActivity.this);
    }


    /**
     * Fills the animation row and wires the speed bar and preview button. It needs bindViews to
     * have run first, since it writes to animOffDetailText. An empty stored animation name shows
     * tv_none instead.
     */
    public void initAnimOffSpeed() {

        String animName = preferences.getString("animScreenOffDetail");

        if(animName.equals("")) {
            animOffDetailText.setText(getResources().getString(R.string.tv_none));
        }else{
            animOffDetailText.setText(animName);
        }

        animOffSpeedText =(TextView) findViewById(R.id.tv_animOffSpeed);
        animOffSpeedBar= (SeekBar)findViewById(R.id.seekBar_animOffSpeed);
        animPreviewButton = (Button) findViewById(R.id.bt_animOffPreView);

        // Stored progress is later shown as progress + 100, so 900 caps the displayed speed at
        // 1000.
        animOffSpeedBar.setMax(900);

        int speed_final ;

        // Raw bar progress, not the displayed speed. Example: a stored 250 puts the bar at 250 and
        // the label at "350".
        int position = preferences.getInt("seekBar_animOffSpeed");

        // Position 0 gives the same result as the general formula (0 + 100 = "100").
        if(position == 0){
            animOffSpeedBar.setProgress(0);
            animOffSpeedText.setText("100");

        }else{
            animOffSpeedBar.setProgress(position);

            speed_final = position + 100;
            animOffSpeedText.setText("" + speed_final );
        }

        animOffSpeedBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    int speed_adjust;
                    int progress;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                        progress = progressValue;
                        speed_adjust = progress + 100;
                        animOffSpeedText.setText("" + speed_adjust);

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only the raw progress is stored, so whoever reads "seekBar_animOffSpeed"
                        // must add 100 to get the speed shown here.
                        preferences.putInt("seekBar_animOffSpeed", seekBar.getProgress());
                    }
                }
        );

        animPreviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // "animPosition" is a separate key from the speed bar's progress; a position of 0
                // or less means the preview starts nothing.
                int position = preferences.getInt("animPosition");

                if (position > 0) {
                    // Sets the static preview flag before AnimActivity starts, so that activity
                    // can read it when it launches.
                    SettingKeys.animPreview = true;
                    Intent serviceIntent =new Intent(getApplicationContext(),AnimActivity.class);
                    startActivity(serviceIntent);
                }
            }

        });

    }

    /**
     * Dispatches on view id. It also runs when code calls setChecked with a changed value
     * (loadSettings, onPostResume, onCreate and the mutual-exclusion cases below), not only on
     * user taps.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int mswitch = buttonView.getId();

        switch (mswitch) {
            case R.id.toggle_start:
                if (isChecked)
                {
                    // Turning on only takes effect while the stored device admin flag is true.
                    // Otherwise the toggle shows checked, nothing is stored and no service starts,
                    // and the next onPostResume sets it back from the real service state.
                    if(preferences.getBoolean("DeviceAdmin"))
                    {
                        preferences.putBoolean("toggle_start",isChecked);
                        startService(superServiceIntent);
                    }
                }
                else{   preferences.putBoolean("toggle_start",isChecked);
                        stopService(superServiceIntent);}
                break;

            case R.id.swc_shakeCustom:
                // Stores first, so the restarted service starts after the new value is saved.
                preferences.putBoolean("toggle_shake", isChecked);
                if (isChecked){
                    shakeDetailText.setText(getResources().getString(R.string.tv_on));
                } else {
                    shakeDetailText.setText(getResources().getString(R.string.tv_off));
                }
                // Stop then start recreates SuperService after the change is saved. This only
                // happens when the master flag was on at the last loadSettings.
                if (startEnabled) {
                    stopService(superServiceIntent);
                    startService(superServiceIntent);
                }
                break;

            case R.id.swc_proximityCustom:
                preferences.putBoolean("toggle_proximity", isChecked);
                if (isChecked){
                    // Proximity and smart cover are mutually exclusive. Enabling proximity stores
                    // smart cover as false and unchecks its switch; that setChecked(false)
                    // re-enters this method for smart cover's off branch, so the service can be
                    // restarted twice for one tap.
                    if(preferences.getBoolean("toggle_smartCover")) {
                        preferences.putBoolean("toggle_smartCover",false);
                        smartCoverDetailText.setText(getResources().getString(R.string.tv_off));
                        smartCoverSwitch.setChecked(false);
                    }

                    proximityDetailText.setText(getResources().getString(R.string.tv_on));
                } else{
                    proximityDetailText.setText(getResources().getString(R.string.tv_off));
                }
                if (startEnabled) {
                    stopService(superServiceIntent);
                    startService(superServiceIntent);
                }
                break;

            case R.id.swc_pocketCustom:
                preferences.putBoolean("toggle_pocket", isChecked);
                if (isChecked){
                    pocketDetailText.setText(getResources().getString(R.string.tv_on));
                } else {
                    pocketDetailText.setText(getResources().getString(R.string.tv_off));
                }
                if (startEnabled){
                    stopService(superServiceIntent);
                    startService(superServiceIntent);
                }
                break;

            case R.id.swc_smartCoverCustom:
                preferences.putBoolean("toggle_smartCover", isChecked);
                if (isChecked){
                    // Mirror of the proximity rule: enabling smart cover turns proximity off in
                    // storage, in its text and on its switch. The unchecked proximity switch
                    // re-enters this method once more.
                    if(preferences.getBoolean("toggle_proximity")) {
                        preferences.putBoolean("toggle_proximity",false);
                        proximityDetailText.setText(getResources().getString(R.string.tv_off));
                        proximitySwitch.setChecked(false);
                    }
                    smartCoverDetailText.setText(getResources().getString(R.string.tv_on));
                } else{
                    smartCoverDetailText.setText(getResources().getString(R.string.tv_off));
                }
                if (startEnabled){
                    stopService(superServiceIntent);
                    startService(superServiceIntent);
                }
                break;
            case R.id.swc_doubleTapOffCustom:

                // Double tap to turn the screen off is only for the pro version. The overlay check
                // below runs from API 23 on; on earlier levels the value is stored directly.
                if (preferences.getBoolean(SettingKeys.proKey)) {
                    // Without overlay permission, nothing is stored and quick setup opens. The
                    // switch keeps its new look until loadSettings resets it from storage at the
                    // next onPostResume.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // Overlay permission is needed first from Android 6.0 on
                        if (!Settings.canDrawOverlays(this))
                        {
                            startActivity(quickSetupIntent);
                        }
                        else
                        {
                            // Stored before the accessibility request, so the value is saved even
                            // if the user leaves for the quick setup screen.
                            preferences.putBoolean("toggle_doubleTapScreenOff", isChecked);
                            if (isChecked)
                            {
                                // Opens quick setup with Access=true only when the accessibility
                                // service is not connected on API 21+ (see requestAccessibility).
                                requestAccessibility();
                                doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                            } else {
                                doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                            }

                            if (startEnabled) {
                                stopService(superServiceIntent);
                                startService(superServiceIntent);

                            }
                        }
                    }
                    else {
                        // Same store-then-restart sequence as the API 23+ path, but without the
                        // overlay check.
                        preferences.putBoolean("toggle_doubleTapScreenOff", isChecked);
                        if (isChecked) {

                            doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                            requestAccessibility();

                        } else {
                            doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                        }

                        if (startEnabled) {
                            stopService(superServiceIntent);
                            startService(superServiceIntent);

                        }

                    }
                }else
                {
                    // not purchased: reset the switch and open the purchase screen
                    doubleTapOffSwitch.setChecked(false);
                    // Opens the purchase screen built in createIntents.
                    startActivity(unlockIntent);
                }

                break;

            case R.id.swc_doubleTapStatusBarCustom:
                // This follows the same API 23+ overlay rule as double tap screen off, but with no
                // pro check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        startActivity(quickSetupIntent);
                    }
                    else
                    {
                        // Stored only after overlay permission is confirmed, matching the double
                        // tap screen off branch.
                        preferences.putBoolean("toggle_doubleTapStatusBar", isChecked);
                        if (isChecked) {
                            doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_on));
                        } else {
                            doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_off));
                        }

                        if (startEnabled) {
                            stopService(superServiceIntent);
                            startService(superServiceIntent);

                        }
                    }
                }
                else {
                // Below API 23 the value is stored directly with no permission check.
                preferences.putBoolean("toggle_doubleTapStatusBar", isChecked);
                if (isChecked) {
                    doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_on));
                } else {
                    doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_off));
                }

                if (startEnabled) {
                    stopService(superServiceIntent);
                    startService(superServiceIntent);

                }
            }
            break;
        } // end of switch

    } // end of onCheckedChanged


    /**
     * Routes taps on rows, buttons and switches. Switch taps arrive after onCheckedChanged has
     * already applied the new state.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toggle_start:

            if( startToggle.isChecked() ) {

            }


            break;

            // Each feature row opens its own detail activity using the intents prepared in
            // createIntents.
            case R.id.layout_shake:

                startActivity(shakeIntent);

                break;

            case R.id.layout_proximity:

                startActivity(proximityIntent);

                break;

            case R.id.layout_pocket:

                startActivity(pocketIntent);

                break;

            case R.id.layout_smartCover:

                startActivity(smartCoverIntent);

                break;
            case R.id.layout_doubleTapOff:

                startActivity(doubleTapOffIntent);

                break;
            case R.id.layout_doubleTapStatusBar:

                startActivity(doubleTapStatusBarIntent);

                break;

            // The animation row and the animation image button both open the same reused
            // AnimDialog.
            case R.id.layout_animOff:

                animOffDialog.show();

                break;

            case R.id.layout_soundOn:

                soundOnDialog.show();

                break;

            case R.id.layout_soundOff:

                soundOffDialog.show();

                break;
            case R.id.layout_timer:

                startActivity(timerIntent);
                break;
            case R.id.layout_language:

                // The language screen gets a fresh intent with the application context; the
                // language is applied later through the "iSelectLang" flag and showLanguageDialog.
                startActivity(new Intent(getApplicationContext(), ActivityLanguage.class));
                break;

            case R.id.layout_moreSetting:

                startActivity(moreSettingIntent);

                break;

            case R.id.layout_statusBarPro:
                // Tries the store app's market: scheme first; if no activity handles it, the same
                // listing opens as a web URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.otherapp")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.otherapp")));
                }
                break;

            case R.id.swc_shakeCustom:

                // When the switch is now on and neither shake sub-option was stored at the last
                // loadSettings, the detail screen opens so one can be chosen.
                if (shakeSwitch.isChecked()) {

                    if(!shakeOnChecked && !shakeOffChecked) {
                        startActivity(shakeIntent);
                    }
                }

                break;

            case R.id.swc_proximityCustom:

                // Same rule for proximity, using the swipe on/off flags.
                if (proximitySwitch.isChecked()) {

                    if(!swipeOnChecked && !swipeOffChecked) {
                        startActivity(proximityIntent);
                    }
                }

                break;

            case R.id.swc_pocketCustom:

                // Same rule for pocket, using the pocket on/off flags.
                if (pocketSwitch.isChecked()) {

                    if(!pocketOnChecked && !pocketOffChecked) {
                        startActivity(pocketIntent);
                    }
                }

                break;

            case R.id.bt_animOffCustom:

                animOffDialog.show();

                break;
            case R.id.bt_uninstall:
                // Asks for confirmation first; the actual removal happens in uninstallApp.
                showUninstallDialog();
                break;
            case R.id.bt_unlock:

              startActivity(unlockIntent);
                break;

            case R.id.bt_soundOnCustom:

                // A new SoundPlayer is created for each tap, using the application context rather
                // than the activity.
                SoundPlayer soundOnPlayer = new SoundPlayer(getApplicationContext());
                soundOnPlayer.playSoundOn();

            break;

            case R.id.bt_soundOffCustom:

                SoundPlayer soundOffPlayer = new SoundPlayer(getApplicationContext());
                soundOffPlayer.playSoundOff();

            break;

            case R.id.bt_moreSetting:

                startActivity(moreSettingIntent);

           break;
        case R.id.bt_menu:
                // Builds a fresh AboutDialog each time, unlike the menu icon, which reuses
                // menuDialog.
                AboutDialog aboutDialog=new AboutDialog(MainActivity.this);
                aboutDialog.show();
            break;
        } // end switch

    } // end onClick


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ZikZak.init and ActivityHook.attach run right after super.onCreate, before any view is
        // inflated.
        super.onCreate(savedInstanceState);
        ZikZak.init(this);
        ActivityHook.attach(this);

        LanguageSetter setter = null;
        // The stored language code is applied before setContentView. Any failure is swallowed and
        // the layout is still inflated.
        try{
            setter = new LanguageSetter(this);
            PrefStore p_lang = new PrefStore(this);
            String lang_code = p_lang.getString("langCodeSelect");
            setter.applyLanguage(lang_code);
        }
        catch (Exception e) {
            // Set language failed!
        }
            setContentView(R.layout.activity_main);


        // Must come before bindViews and loadSettings, which both read it.
        preferences= new PrefStore(this);
        superServiceIntent=new Intent(this,SuperService.class);
        menuDialog=new AboutDialog(MainActivity.this);

        startToggle = (ToggleButton) findViewById(R.id.toggle_start);
        // The listener is attached before the toggle is restored from storage. Restoring true
        // therefore fires onCheckedChanged, which, with device admin granted, stores true and
        // starts the service before the explicit start below.
        startToggle.setOnCheckedChangeListener(this);

        menuIconButton = (ImageButton) findViewById(R.id.ibt_menu);
        menuIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuDialog.show();
            }
        });


        // The order matters: views first, then intents and dialogs, then the stored states that
        // fire callbacks using both, then the speed bar that writes to a bound text view.
        bindViews(); // bind all views in one method
        createIntents(); // set all intents in one method


        loadSettings();
        initAnimOffSpeed();

        /**  Actual toggle service created */
        startToggle.setChecked(preferences.getBoolean("toggle_start"));
        // startService on a service that is already running delivers one more start command to it
        // instead of creating a second instance.
        if(startToggle.isChecked())
        {
            startService(superServiceIntent);
        }


        initPlaceholder();
        /** setup ads **/
        setupAds();
        // An empty stored label shows tv_default.
        String langDetail=preferences.getString("languageDetailSelect");
        if(langDetail.equals("")){
            languageDetailText.setText(getResources().getString(R.string.tv_default));
        }else{

            languageDetailText.setText(langDetail);
        }

    }


    /**
     * Shows the about dialog each time the framework asks for the options menu. Returning false
     * means no options menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AboutDialog aboutDialog=new AboutDialog(MainActivity.this);
        aboutDialog.show();

        return false;
    }

    /**
     * When the toggle is on, the service is stopped and started again before the activity goes
     * away. This includes the finish() done by the language dialog.
     */
    @Override
    protected void onDestroy() {

        /** Actual Toggle service restarted */
        if(startToggle.isChecked()) {
            stopService(superServiceIntent);
            startService(superServiceIntent);
        }

        super.onDestroy();
    } // end onDestroy


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
        }

        return super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected

    /**
     * Runs after onResume. Setting the toggle from the real service state fires onCheckedChanged
     * when the state changes, so the stored "toggle_start" follows whether the service is running:
     * true stores and starts (with device admin), false stores and stops.
     */
    @Override
    protected void onPostResume() {

        super.onPostResume();

        /** Sync the toggle with the running service */
        if(isServiceRunning(SuperService.class,getApplicationContext())) {
                startToggle.setChecked(true);
            }
        else
            {
                startToggle.setChecked(false);
            }

        // Refreshes the snapshot flags, including startEnabled, which onCheckedChanged uses to
        // decide on restarts.
        loadSettings();
        if (preferences.getBoolean(SettingKeys.proKey)) {
        }
        // Hides the unlock button once the pro flag is set, for example after returning from the
        // purchase screen.
        updateUnlockButton();
    } // end onPostResume

    @Override
    protected void onResume() {
        super.onResume();
        // The language screen sets "iSelectLang"; this shows the confirmation dialog the next time
        // this activity resumes.
        if(preferences.getBoolean("iSelectLang"))
        {
            showLanguageDialog(this);
        }
        // Checked on every resume, after the language dialog has had its chance to show.
        ensurePermissions();
    }

    /**
     * Looks up every view and registers this activity as listener. Listeners are attached before
     * loadSettings restores states, so restored changes reach onCheckedChanged. It ends with
     * updateUnlockButton, which needs both unlockButton and preferences.
     */
    public void bindViews() {

        /** switch bind */
        shakeSwitch = (SwitchCompat) findViewById(R.id.swc_shakeCustom);
        proximitySwitch = (SwitchCompat) findViewById(R.id.swc_proximityCustom);
        pocketSwitch = (SwitchCompat) findViewById(R.id.swc_pocketCustom);
        smartCoverSwitch = (SwitchCompat) findViewById(R.id.swc_smartCoverCustom);
        doubleTapOffSwitch = (SwitchCompat) findViewById(R.id.swc_doubleTapOffCustom);
        doubleTapStatusBarSwitch = (SwitchCompat) findViewById(R.id.swc_doubleTapStatusBarCustom);

        /** Set checked change listener */
        shakeSwitch.setOnCheckedChangeListener(this);
        proximitySwitch.setOnCheckedChangeListener(this);
        pocketSwitch.setOnCheckedChangeListener(this);
        smartCoverSwitch.setOnCheckedChangeListener(this);
        doubleTapOffSwitch.setOnCheckedChangeListener(this);
        doubleTapStatusBarSwitch.setOnCheckedChangeListener(this);

        /** Set click listener */
        shakeSwitch.setOnClickListener(this);
        proximitySwitch.setOnClickListener(this);
        pocketSwitch.setOnClickListener(this);
        // Smart cover and double-tap status bar switches have no case in onClick, so their clicks
        // do nothing beyond onCheckedChanged.
        smartCoverSwitch.setOnClickListener(this);
        doubleTapOffSwitch.setOnClickListener(this);
        doubleTapStatusBarSwitch.setOnClickListener(this);

        /** ImageButton Bind Section */
        animOffButton = (ImageButton) findViewById(R.id.bt_animOffCustom);
        soundOnButton = (ImageButton) findViewById(R.id.bt_soundOnCustom);
        soundOffButton = (ImageButton) findViewById(R.id.bt_soundOffCustom);
        moreSettingButton = (ImageButton) findViewById(R.id.bt_moreSetting);
        unlockButton=(Button)findViewById(R.id.bt_unlock);
        uninstallButton=(Button)findViewById(R.id.bt_uninstall);
        menuButton=(Button)findViewById(R.id.bt_menu);
        /** ImageButton Click Listener Section */
        animOffButton.setOnClickListener(this);
        soundOnButton.setOnClickListener(this);
        soundOffButton.setOnClickListener(this);
        moreSettingButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        /** LinearLayout Bind Section */
        shakeLayout = (LinearLayout) findViewById(R.id.layout_shake);
        proximityLayout = (LinearLayout) findViewById(R.id.layout_proximity);
        pocketLayout = (LinearLayout) findViewById(R.id.layout_pocket);
        smartCoverLayout = (LinearLayout) findViewById(R.id.layout_smartCover);
        doubleTapOffLayout = (LinearLayout) findViewById(R.id.layout_doubleTapOff);
        doubleTapStatusBarLayout = (LinearLayout) findViewById(R.id.layout_doubleTapStatusBar);
        animOffLayout = (LinearLayout) findViewById(R.id.layout_animOff);
        soundOnLayout = (LinearLayout) findViewById(R.id.layout_soundOn);
        soundOffLayout = (LinearLayout) findViewById(R.id.layout_soundOff);
        moreSettingLayout = (LinearLayout) findViewById(R.id.layout_moreSetting);
        timerLayout =(LinearLayout)findViewById(R.id.layout_timer);
        languageLayout =(LinearLayout)findViewById(R.id.layout_language);
        statusBarProLayout =(LinearLayout)findViewById(R.id.layout_statusBarPro);

        /** LinearLayout Click Listener Section */
        shakeLayout.setOnClickListener(this);
        proximityLayout.setOnClickListener(this);
        pocketLayout.setOnClickListener(this);
        smartCoverLayout.setOnClickListener(this);
        doubleTapOffLayout.setOnClickListener(this);
        doubleTapStatusBarLayout.setOnClickListener(this);
        animOffLayout.setOnClickListener(this);
        soundOnLayout.setOnClickListener(this);
        soundOffLayout.setOnClickListener(this);
        moreSettingLayout.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        statusBarProLayout.setOnClickListener(this);

        shakeDetailText = (TextView) findViewById(R.id.tv_shakeDetail);
        proximityDetailText = (TextView) findViewById(R.id.tv_proximityDetail);
        pocketDetailText = (TextView) findViewById(R.id.tv_pocketDetail);
        smartCoverDetailText = (TextView) findViewById(R.id.tv_smartCoverDetail);
        doubleTapOffDetailText = (TextView) findViewById(R.id.tv_doubleTapOffDetail);
        doubleTapStatusBarDetailText = (TextView) findViewById(R.id.tv_doubleTapStatusBarDetail);
        animOffDetailText = (TextView) findViewById(R.id.tv_animOffDetail);
        soundOnDetailText = (TextView) findViewById(R.id.tv_soundOnDetail);
        soundOffDetailText = (TextView) findViewById(R.id.tv_soundOffDetail);
        timerDetailText=(TextView)findViewById(R.id.tv_timerDetail);
        languageDetailText=(TextView)findViewById(R.id.tv_languageDetail);
        // Needs preferences to be assigned already; onCreate does that before calling bindViews.
        updateUnlockButton();

    } // end bindViews


    /**
     * Reads every stored flag into the snapshot fields, then pushes them to the switches and
     * texts. Each setChecked that changes a switch fires onCheckedChanged, which writes the same
     * value back and may restart the service if the master flag is on.
     */
    public void loadSettings() {

        startEnabled = preferences.getBoolean("toggle_start");

        shakeEnabled = preferences.getBoolean( "toggle_shake" );
        shakeOnChecked = preferences.getBoolean( "chk_shakeOn" );
        shakeOffChecked = preferences.getBoolean( "chk_shakeOff" );

        proximityEnabled = preferences.getBoolean( "toggle_proximity" );
        swipeOnChecked = preferences.getBoolean( "chk_swipeOn" );
        swipeOffChecked = preferences.getBoolean( "chk_swipeOff" );

        pocketEnabled = preferences.getBoolean( "toggle_pocket" );
        pocketOnChecked = preferences.getBoolean( "chk_pocketOn" );
        pocketOffChecked = preferences.getBoolean( "chk_pocketOff" );

        smartCoverEnabled = preferences.getBoolean( "toggle_smartCover" );
        doubleTapOffEnabled =  preferences.getBoolean( "toggle_doubleTapScreenOff" );
        doubleTapStatusBarEnabled = preferences.getBoolean( "toggle_doubleTapStatusBar" );
        timerEnabled= preferences.getBoolean("toggle_timer");


        // Switches start unchecked after inflation, so on first load only the features stored as
        // true fire a checked-change callback.
        shakeSwitch.setChecked(shakeEnabled);
        proximitySwitch.setChecked(proximityEnabled);
        pocketSwitch.setChecked(pocketEnabled);
        smartCoverSwitch.setChecked(smartCoverEnabled);
        doubleTapOffSwitch.setChecked(doubleTapOffEnabled);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {   //Double tap screen off needs accessibility service

            // On API 21+, double tap screen off is shown unchecked while the accessibility service
            // reports no connection. That setChecked(false) also re-enters onCheckedChanged for
            // that switch.
            if (doubleTapOffSwitch.isChecked() && !SuperAccessibilityService.serviceConnected) {
                doubleTapOffSwitch.setChecked(false);
                doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
            }
        }

        doubleTapStatusBarSwitch.setChecked(doubleTapStatusBarEnabled);



        if (shakeEnabled) {
            shakeDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            shakeDetailText.setText(getResources().getString(R.string.tv_off));
        }

        if (proximityEnabled) {
            proximityDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            proximityDetailText.setText(getResources().getString(R.string.tv_off));
        }

        if (pocketEnabled) {
            pocketDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            pocketDetailText.setText(getResources().getString(R.string.tv_off));
        }

        if (smartCoverEnabled) {
            smartCoverDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            smartCoverDetailText.setText(getResources().getString(R.string.tv_off));
        }

        if (doubleTapOffEnabled) {
            doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
        }

        if (doubleTapStatusBarEnabled) {
            doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            doubleTapStatusBarDetailText.setText(getResources().getString(R.string.tv_off));
        }
        if (timerEnabled) {
            timerDetailText.setText(getResources().getString(R.string.tv_on));
        } else {
            timerDetailText.setText(getResources().getString(R.string.tv_off));
        }

        // Sound names are shown as stored; an empty name shows tv_none.
        String soundOn = preferences.getString( "soundOnDetail" );
        String soundOff = preferences.getString( "soundOffDetail" );

        if(soundOn.equals("")){

            soundOnDetailText.setText(getResources().getString(R.string.tv_none));

        }else{

            soundOnDetailText.setText(soundOn);
        }

        if(soundOff.equals("")){

            soundOffDetailText.setText(getResources().getString(R.string.tv_none));

        }else{

            soundOffDetailText.setText(soundOff);
        }

    } // end loadSettings

    /**
     * Only acts on API 21+. It opens quick setup with Access=true while the static
     * serviceConnected flag of SuperAccessibilityService is false, and does nothing below API 21
     * or when the service is connected.
     */
    public void requestAccessibility() {

        //Check accessibility permission state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (!SuperAccessibilityService.serviceConnected)
            {
                //Permission not granted, so open the quick setup to request it
                Intent accessibility=new Intent(MainActivity.this,ActivityQuickSetup.class);
                accessibility.putExtra("Access",true);
                startActivity(accessibility);
            }
        }
    } // end accessibility

    /**
     * Asks AppOpsManager whether this app's uid and package may read usage stats; only
     * MODE_ALLOWED counts as granted. Below API 21 the mode is set to 0, which equals
     * MODE_ALLOWED, so the result is true, though ensurePermissions only calls this on API 21+.
     */
    public boolean hasUsageAccess() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName)
                    : 0;

            return mode == AppOpsManager.MODE_ALLOWED;

        } catch (PackageManager.NameNotFoundException e) {

            // Reached only if the package manager cannot find this app's own package; that is
            // treated as no access.
            return false;
        }
    }

    /**
     * Uses the same dialog_iap layout as the language dialog, relabeled for uninstalling. OK calls
     * uninstallApp and then dismisses; Cancel only dismisses.
     */
    public void showUninstallDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A TYPE_SYSTEM_ALERT window needs the draw-over-apps permission; without it, show()
        // throws and the catch below handles it.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap );
        dialog.setCanceledOnTouchOutside(false);

        final TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_upgradePro);
        final TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_canclePro);
        bt_ok.setText(getResources().getString(R.string.bt_ok));
        bt_cancel.setText(getResources().getString(R.string.bt_cancel));


        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        final TextView tv_message = (TextView) dialog.findViewById(R.id.tv_dialog_message);


        tv_title.setText(getResources().getString(R.string.tv_uninstalling));
        tv_message.setText(getResources().getString(R.string.tv_uninstallDetail));

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs before dismiss, so the system uninstall screen is already launching when
                // the dialog closes.
                uninstallApp();

                dialog.dismiss();

            }
        });


        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // If the alert window cannot be shown, quick setup opens instead, so the user can grant
        // the permission it needs.
        try {dialog.show();}
        catch (Exception e) {
            // the system alert window could not be shown: open the quick setup
            startActivity(quickSetupIntent);
        }

    }
    /**
     * Only ever hides the button. Nothing here shows it again, so a pro flag seen once keeps it
     * hidden for this activity's lifetime. It is called from bindViews and onPostResume.
     */
    public void updateUnlockButton()
    {
        if (preferences.getBoolean(SettingKeys.proKey)) {
            unlockButton.setVisibility(View.GONE);
        }

    }

     } // end class
