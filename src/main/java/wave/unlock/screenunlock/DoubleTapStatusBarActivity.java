/*
 * Lets the user set up a double-tap area on the status bar with an on/off toggle, four position
 * radio buttons and a width seek bar. Each change is written to PrefStore under a key named after
 * the widget. If the stored "toggle_start" flag is true, SuperService is then stopped and started
 * again. onCreate reads that flag and binds the views before it restores widget state, because the
 * restore goes through the same listeners and writes the values back. From Android M on, turning
 * the toggle on needs overlay permission, which is requested through ActivityQuickSetup.
 */
package wave.unlock.screenunlock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.ScreenSize;

public class DoubleTapStatusBarActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
                                                             RadioGroup.OnCheckedChangeListener,
                                                             SeekBar.OnSeekBarChangeListener {

  ImageButton backButton;
  RadioButton leftRadio, rightRadio, centerRadio, overStatusBarRadio;
  ToggleButton doubleTapToggle;
  PrefStore prefs;
  ScreenSize screenSize;
  SeekBar widthSeekBar;
  RadioGroup positionGroup;
  Intent serviceIntent, quickSetupIntent;
  boolean serviceRunning;
  /**
   * Replaced in onCreate by the width ScreenSize reports. It is both the seek bar maximum and the
   * full width tied to the over-status-bar position.
   */
  int defaultWidth = 100;

  public void setupExtra(){

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()){
      case R.id.toggle_doubleTapStatusBar:
        // The overlay permission check runs from M on. On earlier levels the choice is stored
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          // Without overlay permission, the quick-setup screen opens with "Access" set to false
          // and the toggle is forced back off. No preference is written for the attempted change.
          if(!Settings.canDrawOverlays(this)) {
            startActivity(quickSetupIntent);
            doubleTapToggle.setChecked(false);
          }else {
            prefs.putBoolean("toggle_doubleTapStatusBar", isChecked);
            if(serviceRunning){
              stopService(serviceIntent);
              startService(serviceIntent);
            }
          }
        }else{
          prefs.putBoolean("toggle_doubleTapStatusBar", isChecked);
          if(serviceRunning){
            stopService(serviceIntent);
            startService(serviceIntent);
          }
        }
        break;
      case R.id.rad_centerCustom:
        prefs.putBoolean("rad_centerCustom", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.rad_leftCustom:
        prefs.putBoolean("rad_leftCustom", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.rad_rightCustom:
        prefs.putBoolean("rad_rightCustom", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.rad_overStatusBar:
        prefs.putBoolean("rad_overStatusBar", isChecked);
        // Choosing the over-status-bar position snaps the width to the full default. The resulting
        // onProgressChanged stores that width and can restart the service too.
        if(isChecked) widthSeekBar.setProgress(defaultWidth);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Stores the checked position as an index: 0 over the status bar, 1 center, 2 left, 3 right.
    // Changes from any other group are ignored.
    if(group.getId() == R.id.radGroup_positionCustom) {
      switch (checkedId) {
        case R.id.rad_centerCustom:
          prefs.putInt("radGroup_positionCustom", 1);
          break;
        case R.id.rad_leftCustom:
          prefs.putInt("radGroup_positionCustom", 2);
          break;
        case R.id.rad_rightCustom:
          prefs.putInt("radGroup_positionCustom", 3);
          break;
        case R.id.rad_overStatusBar: //0
          prefs.putInt("radGroup_positionCustom", 0);
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_double_tap_status_bar_setup);

    prefs = new PrefStore(this);
    serviceIntent = new Intent(this, SuperService.class);
    quickSetupIntent = new Intent(this, ActivityQuickSetup.class);
    quickSetupIntent.putExtra("Access", false);
    // Read before any listener is attached, so the restore calls below already know whether to
    // restart the service.
    serviceRunning = prefs.getBoolean("toggle_start");
    screenSize = new ScreenSize();
    defaultWidth = screenSize.getScreenWidth(this);
    //----------------------------- Bind View
    backButton = (ImageButton) findViewById(R.id.bt_doubleTapStatusBarBack);
    widthSeekBar = (SeekBar) findViewById(R.id.seekBar_widthCustom);
    positionGroup = (RadioGroup) findViewById(R.id.radGroup_positionCustom);
    centerRadio = (RadioButton) findViewById(R.id.rad_centerCustom);
    leftRadio = (RadioButton) findViewById(R.id.rad_leftCustom);
    rightRadio = (RadioButton) findViewById(R.id.rad_rightCustom);
    overStatusBarRadio = (RadioButton) findViewById(R.id.rad_overStatusBar);
    doubleTapToggle = (ToggleButton) findViewById(R.id.toggle_doubleTapStatusBar);
    //----------------------------- Back Button
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    widthSeekBar.setMax(defaultWidth);
    int width = prefs.getInt("seekBar_widthCustom");
    //If the width has not been changed, set the seekbar's progress as the default screen width.
    if(width == 0) widthSeekBar.setProgress(defaultWidth);
    else widthSeekBar.setProgress(width);

    // Listeners are attached after the initial width is set but before the radios and toggle are
    // restored. Each setChecked below therefore stores its value again and may restart the
    // service.
    widthSeekBar.setOnSeekBarChangeListener(this);
    positionGroup.setOnCheckedChangeListener(this);
    centerRadio.setOnCheckedChangeListener(this);
    leftRadio.setOnCheckedChangeListener(this);
    rightRadio.setOnCheckedChangeListener(this);
    overStatusBarRadio.setOnCheckedChangeListener(this);
    doubleTapToggle.setOnCheckedChangeListener(this);
    centerRadio.setChecked(prefs.getBoolean("rad_centerCustom"));
    leftRadio.setChecked(prefs.getBoolean("rad_leftCustom"));
    rightRadio.setChecked(prefs.getBoolean("rad_rightCustom"));
    overStatusBarRadio.setChecked(prefs.getBoolean("rad_overStatusBar"));
    doubleTapToggle.setChecked(prefs.getBoolean("toggle_doubleTapStatusBar"));

    //Always check one of the radio buttons
    if((!centerRadio.isChecked() && !leftRadio.isChecked() && !rightRadio.isChecked())){
      overStatusBarRadio.setChecked(true);
      // When no side position is stored, the over-status-bar position is chosen and the width
      // resets to full, even if a narrower width was stored.
      widthSeekBar.setProgress(defaultWidth);
    }
    setupExtra();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    switch (seekBar.getId()){
      case R.id.seekBar_widthCustom:
        // Runs for every progress change, whether from a drag or from setProgress, so a running
        // service restarts at each step. Progress 0 is stored as 150, so the stored width is never
        // 0, the value onCreate reads as unset.
        if(seekBar.getProgress() == 0) prefs.putInt("seekBar_widthCustom", 150);
        else prefs.putInt("seekBar_widthCustom", seekBar.getProgress());
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    switch (seekBar.getId()){
      case R.id.seekBar_widthCustom:
        // Releasing the bar at its maximum selects the over-status-bar position. The width is
        // stored again here with the same 0-to-150 rule.
        if(seekBar.getProgress() == defaultWidth) overStatusBarRadio.setChecked(true);
        if(seekBar.getProgress() == 0) prefs.putInt("seekBar_widthCustom", 150);
        else prefs.putInt("seekBar_widthCustom", seekBar.getProgress());
        break;
    }
  }
}
