/*
 * Settings screen for shake detection. It loads stored flags and counts from PrefStore into a
 * toggle, three check boxes and three seek bars, and writes each change back under the same key
 * names. Seek bar positions start at 0 but stored values start at 1, so the code saves progress +
 * 1 and restores value − 1. After each saved change, SuperService is stopped and started again if
 * the stored "toggle_start" flag was true when the screen was created. The main toggle enables or
 * greys out the whole layout through setViewTreeEnabled.
 */
package wave.unlock.screenunlock;

import android.content.Intent;
import android.os.Bundle;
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

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;

/**
 * The activity is the listener for its own toggle, check boxes and seek bars. Each callback tells
 * the widgets apart by view id.
 */
public class ShakeSensorActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    ImageButton backButton, moreSettingButton;
    ToggleButton toggleShake;
    CheckBox shakeOnCheck, shakeOffCheck, recognizeCheck;
    TextView countOnText, countOffText, sensitivityText;
    SeekBar countOnSeekBar, countOffSeekBar, sensitivitySeekBar;
    /**
     * These hold the values read from PrefStore in onCreate, where 0 is treated as "nothing stored
     * yet" and replaced by a default.
     */
    int countOn = 0, countOff = 0, sensitivity = 0;
    LinearLayout rootLayout;
    PrefStore settings;
    Intent serviceIntent;
    /**
     * Read once from "toggle_start" in onCreate and never refreshed. It decides whether every
     * later change restarts the service while this screen is open.
     */
    boolean serviceRunning;

    /**
     * Walks the tree depth-first, setting each child before the view itself. Every call, including
     * each recursive one, also repaints rootLayout white or grey, so the final colour matches the
     * enabled flag. rootLayout must be assigned before the first call.
     */
    public void setViewTreeEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup)
            for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++)
                this.setViewTreeEnabled(
                        ((ViewGroup) view).getChildAt(idx), enabled);

        view.setEnabled(enabled);
        if (enabled)
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        else
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
    }

    /**
     * Wires the extra-settings button to open MoreSettingActivity, started from the application
     * context.
     */
    public void setupMoreSettingButton() {
        moreSettingButton = (ImageButton) findViewById(R.id.bt_shakeMoreSetting);
        moreSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreSetting = new Intent(getApplicationContext(), MoreSettingActivity.class);
                startActivity(moreSetting);
            }
        });
    }

    /**
     * Empty hook, called near the end of onCreate.
     */
    public void initExtras() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case saves the new state under the key that onCreate reads back. The save comes
        // before the service restart.
        switch (buttonView.getId()) {
            case R.id.toggle_shake:
                settings.putBoolean("toggle_shake", isChecked);
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                if (isChecked == true) {
                    setViewTreeEnabled(rootLayout, true);
                } else {
                    setViewTreeEnabled(rootLayout, false);
                }
                break;
            case R.id.chk_shakeOn:
                settings.putBoolean("chk_shakeOn", isChecked);
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_shakeOff:
                settings.putBoolean("chk_shakeOff", isChecked);
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_shakeRecognize:
                settings.putBoolean("chk_shakeRecognize", isChecked);
                // Unlike the other check boxes, the recognize option restarts the service only
                // while the main shake toggle is also on.
                if (serviceRunning && toggleShake.isChecked() == true) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shake_setup);

        settings = new PrefStore(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        // Captured here and used as the gate for every restart this screen performs.
        serviceRunning = settings.getBoolean("toggle_start");
        toggleShake = (ToggleButton) findViewById(R.id.toggle_shake);
        backButton = (ImageButton) findViewById(R.id.bt_shakeBack);
        countOnText = (TextView) findViewById(R.id.tv_shakeCountOn);
        countOffText = (TextView) findViewById(R.id.tv_shakeCountOff);
        sensitivityText = (TextView) findViewById(R.id.tv_shakeSensitivity);
        shakeOnCheck = (CheckBox) findViewById(R.id.chk_shakeOn);
        shakeOffCheck = (CheckBox) findViewById(R.id.chk_shakeOff);
        recognizeCheck = (CheckBox) findViewById(R.id.chk_shakeRecognize);
        countOnSeekBar = (SeekBar) findViewById(R.id.seekBar_shakeCountOn);
        countOffSeekBar = (SeekBar) findViewById(R.id.seekBar_shakeCountOff);
        sensitivitySeekBar = (SeekBar) findViewById(R.id.seekBar_shakeSensitivity);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout_shake);

        // The listeners are attached before the saved states are restored below. A restored value
        // that differs from the layout default therefore runs onCheckedChanged: it writes the same
        // value back and, if the service is running, restarts it.
        toggleShake.setOnCheckedChangeListener(this);
        shakeOnCheck.setOnCheckedChangeListener(this);
        shakeOffCheck.setOnCheckedChangeListener(this);
        recognizeCheck.setOnCheckedChangeListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        toggleShake.setChecked(settings.getBoolean("toggle_shake"));
        shakeOnCheck.setChecked(settings.getBoolean("chk_shakeOn"));
        shakeOffCheck.setChecked(settings.getBoolean("chk_shakeOff"));
        recognizeCheck.setChecked(settings.getBoolean("chk_shakeRecognize"));

        // Applies the restored toggle state to the layout, which also covers a toggle that was
        // restored as off.
        if (toggleShake.isChecked() == true) {
            setViewTreeEnabled(rootLayout, true);
        } else {
            setViewTreeEnabled(rootLayout, false);
        }

        // Progress 0..5 stands for counts 1..6, and 0..99 stands for sensitivity 1..100.
        countOnSeekBar.setMax(5);
        countOffSeekBar.setMax(5);
        sensitivitySeekBar.setMax(99);
        countOn = settings.getInt("seekBar_shakeCountOn");
        countOff = settings.getInt("seekBar_shakeCountOff");
        sensitivity = settings.getInt("seekBar_shakeSensitivity");
        // With no stored sensitivity, the screen shows 50 (progress 49). That value is not written
        // to PrefStore until the user finishes a drag.
        if(sensitivity == 0){
            sensitivity = 50;
        }
        // With no stored count, the label shows 1 and 1 is stored, while progress stays at 0,
        // which also maps to 1. A stored count of 3 restores progress 2 and the label "3".
        if(countOn == 0){
            countOnText.setText(String.valueOf(1));
            settings.putInt("seekBar_shakeCountOn", 1);
        } else {
            countOnSeekBar.setProgress(countOn - 1);
            countOnText.setText(String.valueOf(countOn));
        }
        if(countOff == 0){
            countOffText.setText(String.valueOf(1));
            settings.putInt("seekBar_shakeCountOff", 1);
        } else {
            countOffSeekBar.setProgress(countOff - 1);
            countOffText.setText(String.valueOf(countOff));
        }
        if(sensitivity == 0){
            sensitivityText.setText(String.valueOf(0));
            settings.putInt("seekBar_shakeSensitivity", 1);
        } else {
            sensitivitySeekBar.setProgress(sensitivity - 1);
            sensitivityText.setText(String.valueOf(sensitivity));
        }

        // Attached only after the progress is restored, so the initial setProgress calls do not
        // reach onProgressChanged. The labels are set directly above instead.
        countOnSeekBar.setOnSeekBarChangeListener(this);
        countOffSeekBar.setOnSeekBarChangeListener(this);
        sensitivitySeekBar.setOnSeekBarChangeListener(this);

        initExtras();
        setupMoreSettingButton();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekBar_shakeCountOn:
                countOnText.setText(String.valueOf(progress + 1));
                break;
            case R.id.seekBar_shakeCountOff:
                countOffText.setText(String.valueOf(progress + 1));
                break;
            case R.id.seekBar_shakeSensitivity:
                sensitivityText.setText(String.valueOf(progress + 1));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves when a touch drag ends. For example, progress 4 on the count-on bar stores 5 and shows
     * "5", then the service restarts if it was running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_shakeCountOn:
                settings.putInt("seekBar_shakeCountOn", seekBar.getProgress() + 1);
                countOnText.setText(String.valueOf(seekBar.getProgress() + 1));
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.seekBar_shakeCountOff:
                settings.putInt("seekBar_shakeCountOff", seekBar.getProgress() + 1);
                countOffText.setText(String.valueOf(seekBar.getProgress() + 1));
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.seekBar_shakeSensitivity:
                settings.putInt("seekBar_shakeSensitivity", seekBar.getProgress() + 1);
                sensitivityText.setText(String.valueOf(seekBar.getProgress() + 1));
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            default:
                break;
        }
    }
}
