/*
 * Settings screen for the smart cover feature: one on/off toggle and a delay seek bar from 0 to 5,
 * both loaded from and saved to PrefStore. Turning the feature on also clears the stored
 * "toggle_proximity" flag. Each saved change stops and starts SuperService again if "toggle_start"
 * was true at creation. The toggle enables or greys out the layout through setViewTreeEnabled.
 */
package wave.unlock.screenunlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;

public class SmartCoverActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    ImageButton backButton, moreSettingButton;
    ToggleButton toggleSmartCover;
    TextView delayText;
    SeekBar delaySeekBar;
    /**
     * Holds the delay read in onCreate. It is stored as the raw bar position, with no offset.
     */
    int delay = 0;
    LinearLayout rootLayout;
    PrefStore settings;
    Intent serviceIntent;
    /**
     * Read once in onCreate from "toggle_start". It gates every service restart for the life of
     * this screen.
     */
    boolean serviceRunning;

    /**
     * Recurses through every child and sets both the enabled state and the background colour on
     * each view, so the whole tree ends up white when enabled or grey when disabled.
     */
    public void setViewTreeEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup)
            for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++)
                this.setViewTreeEnabled(
                        ((ViewGroup) view).getChildAt(idx), enabled);

        view.setEnabled(enabled);
        if (enabled)
            view.setBackgroundColor(getResources().getColor(R.color.white));
        else
            view.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
    }

    public void setupMoreSettingButton() {
        moreSettingButton = (ImageButton) findViewById(R.id.bt_smartCoverMoreSetting);
        moreSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreSetting = new Intent(getApplicationContext(), MoreSettingActivity.class);
                startActivity(moreSetting);
            }
        });
    }

    public void initExtras() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_smartCover:
                settings.putBoolean("toggle_smartCover", isChecked);
                if (isChecked == true) {
                    setViewTreeEnabled(rootLayout, true);
                    if(settings.getBoolean("toggle_proximity")) {
                        settings.putBoolean("toggle_proximity", false);
                    }
                } else {
                    setViewTreeEnabled(rootLayout, false);
                }
                if (serviceRunning) {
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
        setContentView(R.layout.layout_smart_cover_setup);

        settings = new PrefStore(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        serviceRunning = settings.getBoolean("toggle_start");
        backButton = (ImageButton) findViewById(R.id.bt_smartCoverBack);
        toggleSmartCover = (ToggleButton) findViewById(R.id.toggle_smartCover);
        delayText = (TextView) findViewById(R.id.tv_smartCoverDelay);
        delaySeekBar = (SeekBar) findViewById(R.id.seekBar_smartCoverDelay);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout_smartCover);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
        // The listener is attached before the saved state is restored. Restoring true therefore
        // runs the handler: it saves true again, clears the proximity flag and restarts the
        // service if it is running.
        toggleSmartCover.setOnCheckedChangeListener(this);
        toggleSmartCover.setChecked(settings.getBoolean("toggle_smartCover"));
        if (toggleSmartCover.isChecked() == true) {
            setViewTreeEnabled(rootLayout, true);
        } else {
            setViewTreeEnabled(rootLayout, false);
        }

        delaySeekBar.setMax(5);
        // The listener is attached before setProgress, so a non-zero restored delay goes through
        // onProgressChanged. The label is then set directly as well, which covers a delay of 0,
        // where the progress does not change and no callback fires.
        delaySeekBar.setOnSeekBarChangeListener(this);
        delay = settings.getInt("seekBar_smartCoverDelay");
        if(delay == 0){
            settings.putInt("seekBar_smartCoverDelay", 0);
        }
        delaySeekBar.setProgress(delay);
        delayText.setText(String.valueOf(delay));

        initExtras();
        setupMoreSettingButton();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekBar_smartCoverDelay:
                // Reads the value from the bar itself rather than from the progress argument,
                // which holds the same value. Only the label changes while dragging.
                delayText.setText(String.valueOf(seekBar.getProgress()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_smartCoverDelay:
                settings.putInt("seekBar_smartCoverDelay", seekBar.getProgress());
                delayText.setText(String.valueOf(seekBar.getProgress()));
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
