/*
 * Settings screen for the double-tap screen-off feature, with a pro-only switch, a lock-screen
 * checkbox and a speed slider. Changes are saved to PrefStore. When the stored toggle_start flag
 * is set, SuperService is then stopped and started again. A missing permission sends the user to
 * ActivityQuickSetup, and a missing pro flag sends them to IAPActivity. On API 21+ the switch
 * follows SuperAccessibilityService.serviceConnected each time the screen is created or resumed.
 */
package wave.unlock.screenunlock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Services.SuperAccessibilityService;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class DoubleTapScreenOffActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    ToggleButton doubleTapToggle;
    ImageButton backButton;
    LinearLayout rootLayout;
    TextView speedText;
    SeekBar speedBar;
    CheckBox lockScreenCheck;
    Intent serviceIntent;
    /**
     * Opens setup with Access false for the overlay grant. requestAccessibilityAccess builds its
     * own intent with Access true.
     */
    Intent accessIntent;
    Intent iapIntent;
    PrefStore preferences;
    String serviceName = "SuperAccessibilityService";
    int speedValue = 100;
    /**
     * Read once in onCreate from toggle_start, so a service started or stopped elsewhere while
     * this screen is open is not noticed.
     */
    boolean serviceRunning;


    /**
     * Acts only on API 21+ and only while the service is not connected. ActivityQuickSetup then
     * shows its accessibility button and closes itself once the service connects.
     */
    private void requestAccessibilityAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SuperAccessibilityService.serviceConnected) {
                try {
                    Intent intent = new Intent(this, ActivityQuickSetup.class);
                    intent.putExtra("Access", true);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Recurses depth-first, so every descendant of a group is enabled or disabled before the view
     * itself. The root background is set on each visit and ends white when enabled, colorGrey2
     * when not.
     */
    public void setViewsEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewsEnabled(group.getChildAt(idx), enabled);
            }
        }
        view.setEnabled(enabled);
        if (enabled) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.toggle_doubleTapScreenOff:
                if (preferences.getBoolean(SettingKeys.proKey)) {

                    // From API 23 on, without overlay permission, the switch is reset and setup
                    // opens instead of saving. The granted branch repeats the general path and
                    // breaks, so that path never runs twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            startActivity(accessIntent);
                            doubleTapToggle.setChecked(false);
                            break;
                        } else {
                            preferences.putBoolean("toggle_doubleTapScreenOff", b);
                            if (doubleTapToggle.isChecked()) {
                                setViewsEnabled(rootLayout, true);
                                MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                                requestAccessibilityAccess();
                            } else {
                                setViewsEnabled(rootLayout, false);
                                MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                            }
                            break;
                        }
                    }

                    // Below API 23 no overlay grant is needed, so the setting is saved directly.
                    // Turning it on also asks for accessibility access when the service isn't
                    // connected. The text on MainActivity's static doubleTapOffDetailText is
                    // updated to match.
                    preferences.putBoolean("toggle_doubleTapScreenOff", b);
                    if (doubleTapToggle.isChecked()) {
                        setViewsEnabled(rootLayout, true);
                        MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                        requestAccessibilityAccess();
                    } else {
                        setViewsEnabled(rootLayout, false);
                        MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                    }
                } else {

                    // Without the pro flag nothing is saved: the switch goes back off and the
                    // purchase screen opens.
                    doubleTapToggle.setChecked(false);
                    startActivity(iapIntent);
                }
                break;
            case R.id.chk_enableDoubleTapLockScreen:
                // Uses the same gating as the switch: the pro flag first, then the overlay grant
                // on API 23+. Only a saved change restarts the running service.
                if (preferences.getBoolean(SettingKeys.proKey)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            startActivity(accessIntent);
                            lockScreenCheck.setChecked(false);
                            break;
                        } else {
                            preferences.putBoolean("chk_enableDoubleTapLockScreen", b);
                            if (serviceRunning) {
                                stopService(serviceIntent);
                                startService(serviceIntent);
                            }
                            break;
                        }
                    }
                    preferences.putBoolean("chk_enableDoubleTapLockScreen", b);
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    lockScreenCheck.setChecked(false);
                    startActivity(iapIntent);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A click arrives after the toggle has changed state and onCheckedChanged has saved it, so
        // the restart here sees the new value. Both branches do the same restart.
        switch (view.getId()) {
            case R.id.toggle_doubleTapScreenOff:
                if (doubleTapToggle.isChecked()) {
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_tap_screen_off);

        serviceIntent = new Intent(this, SuperService.class);
        accessIntent = new Intent(this, ActivityQuickSetup.class);
        accessIntent.putExtra("Access", false);
        preferences = new PrefStore(getApplicationContext());
        iapIntent = new Intent(this, IAPActivity.class);
        serviceRunning = preferences.getBoolean("toggle_start");

        doubleTapToggle = (ToggleButton) findViewById(R.id.toggle_doubleTapScreenOff);
        backButton = (ImageButton) findViewById(R.id.bt_doubleTapOffBack);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout_doubleTapOff);
        speedText = (TextView) findViewById(R.id.tv_doubleTapOffSpeed);
        speedBar = (SeekBar) findViewById(R.id.seekBar_doubleTapOffSpeed);
        lockScreenCheck = (CheckBox) findViewById(R.id.chk_enableDoubleTapLockScreen);

        // Listeners are attached before the saved state is restored, so the setChecked calls below
        // run onCheckedChanged just as a tap would, including its saving, setup and purchase
        // redirects. For example, a saved true toggle without the pro flag is switched back off
        // and opens IAPActivity.
        doubleTapToggle.setOnCheckedChangeListener(this);
        doubleTapToggle.setOnClickListener(this);
        lockScreenCheck.setOnCheckedChangeListener(this);


        doubleTapToggle.setChecked(preferences.getBoolean("toggle_doubleTapScreenOff"));
        lockScreenCheck.setChecked(preferences.getBoolean("chk_enableDoubleTapLockScreen"));
        // On API 21+ the live service connection overrides the saved value, and that change also
        // passes through onCheckedChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SuperAccessibilityService.serviceConnected) {
                doubleTapToggle.setChecked(true);
            } else {
                doubleTapToggle.setChecked(false);
            }
        }
        if (doubleTapToggle.isChecked()) {
            setViewsEnabled(rootLayout, true);
        } else {
            setViewsEnabled(rootLayout, false);
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Seek bar progress is offset by 100 from the stored speed
        speedBar.setMax(900);
        // Stored speeds span 100 to 1000, which is progress 0 to 900 plus 100. A stored 0 is
        // treated as unset and becomes 200, at progress 100. A stored 450 shows as progress 350.
        speedValue = preferences.getInt("seekBar_doubleTapOffSpeed");
        if (speedValue == 0) {
            speedBar.setProgress(100);
            speedText.setText("200");
            preferences.putInt("seekBar_doubleTapOffSpeed", 200);
        } else {
            speedBar.setProgress(speedValue - 100);
            speedText.setText(String.valueOf(speedValue));
        }
        speedBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekBar_doubleTapOffSpeed:
                // Only updates the label while dragging; the value is saved in
                // onStopTrackingTouch.
                speedText.setText(String.valueOf(i + 100));

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with the service connected turns the switch on and starts SuperService,
        // whether or not toggle_start was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SuperAccessibilityService.serviceConnected) {
                doubleTapToggle.setChecked(true);
                startService(serviceIntent);
            } else {
                doubleTapToggle.setChecked(false);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_doubleTapOffSpeed:
                // Saves the progress plus 100, so progress 0 stores 100 and progress 900 stores
                // 1000. It then restarts the service when toggle_start was set.
                preferences.putInt("seekBar_doubleTapOffSpeed", seekBar.getProgress() + 100);
                speedText.setText(String.valueOf(seekBar.getProgress() + 100));
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }
}
