/*
 * Shows general options as three radio buttons and four check boxes, each with two listeners.
 * onCheckedChanged stores every state change in PrefStore, while onClick runs only on taps and
 * restarts SuperService for the radios and the vibrate box. The show-notice box also shows or
 * cancels the ScreenNotice at once and mirrors that in the static SettingKeys.noticeShown flag.
 * onCreate restores the widget states through these listeners, so the stored values are written
 * back each time the screen opens.
 */
package wave.unlock.screenunlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.notice.ScreenNotice;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;
import wave.unlock.screenunlock.prefs.VibrationHelper;

public class MoreSettingActivity extends AppCompatActivity implements    View.OnClickListener,
                                                        CompoundButton.OnCheckedChangeListener {

  PrefStore prefs;
  Intent serviceIntent;
  ScreenNotice notifier;
  ImageButton backButton;
  RadioButton enableAllRadio, homeScreenRadio, nonFullScreenRadio;
  CheckBox turboWakelockBox, showNoticeBox, vibrateBox, autoStartBox;
  /**
   * Stays false until the end of onCreate. While widget states are restored, the notice box
   * therefore never starts the service.
   */
  boolean serviceRunning;

  public void setupExtra(){

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()){
      case R.id.rad_settingEnableAll:
        prefs.putBoolean("rad_settingEnableAll", isChecked);
        break;
      case R.id.rad_settingEnableHomeScreen:
        prefs.putBoolean("rad_settingEnableHomeScreen", isChecked);
        break;
      case R.id.rad_settingEnableNon_fullScreen:
        prefs.putBoolean("rad_settingEnableNon_fullScreen", isChecked);
        break;
      case R.id.chk_settingTurboWakelock:
        prefs.putBoolean("chk_settingTurboWakelock", isChecked);
        break;
      case R.id.chk_settingShowNotice:
        prefs.putBoolean("chk_settingShowNotice", isChecked);
        // Sends only a start request, with no stop first, so a running service just receives
        // another start.
        if(serviceRunning) startService(serviceIntent);
        // Showing or cancelling happens whatever the service state, including when onCreate
        // restores a stored true. Opening this screen with the option on therefore shows the
        // notice again.
        if(isChecked){
          notifier.show();
          SettingKeys.noticeShown = true;
        }
        else{
          notifier.cancel();
          SettingKeys.noticeShown = false;
        }
        break;

      case R.id.chk_settingVibrate:
        prefs.putBoolean("chk_settingVibrate", isChecked);
        break;
      case R.id.chk_settingAutoStart:
        prefs.putBoolean("chk_settingAutoStart", isChecked);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    // Every view given this click listener in onCreate is a CheckBox or RadioButton, so the cast
    // holds. Clicks on the turbo wakelock, notice and auto-start boxes match no case and do
    // nothing here.
    CompoundButton button = (CompoundButton) v;
    // A CompoundButton flips its state before its click listener runs. This is the new state,
    // which onCheckedChanged has already stored.
    boolean isChecked = button.isChecked();
    switch (v.getId()){
      case R.id.rad_settingEnableAll:
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.rad_settingEnableHomeScreen:
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.rad_settingEnableNon_fullScreen:
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.chk_settingVibrate:
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        if(isChecked){
          // A short vibration through VibrationHelper, with argument 30L, as feedback only when
          // vibration is switched on.
          new VibrationHelper(this.getApplicationContext()).vibrate(30L);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_more_setting_setup);

    prefs = new PrefStore(this.getApplicationContext());
    serviceIntent = new Intent(this, SuperService.class);
    notifier = new ScreenNotice(this.getApplicationContext());
    //----------------------------- Bind View
    backButton = (ImageButton) findViewById(R.id.bt_settingBack);
    //Radio buttons
    enableAllRadio = (RadioButton) findViewById(R.id.rad_settingEnableAll);
    homeScreenRadio = (RadioButton) findViewById(R.id.rad_settingEnableHomeScreen);
    nonFullScreenRadio = (RadioButton) findViewById(R.id.rad_settingEnableNon_fullScreen);
    //Check boxes
    turboWakelockBox = (CheckBox) findViewById(R.id.chk_settingTurboWakelock);
    showNoticeBox = (CheckBox) findViewById(R.id.chk_settingShowNotice);
    vibrateBox = (CheckBox) findViewById(R.id.chk_settingVibrate);
    autoStartBox = (CheckBox) findViewById(R.id.chk_settingAutoStart);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    //-----------------------------Radio
    enableAllRadio.setOnCheckedChangeListener(this);
    homeScreenRadio.setOnCheckedChangeListener(this);
    nonFullScreenRadio.setOnCheckedChangeListener(this);
    //-----------------------------Check box
    turboWakelockBox.setOnCheckedChangeListener(this);
    showNoticeBox.setOnCheckedChangeListener(this);
    vibrateBox.setOnCheckedChangeListener(this);
    autoStartBox.setOnCheckedChangeListener(this);
    //-----------------------------Click Event
    enableAllRadio.setOnClickListener(this);
    homeScreenRadio.setOnClickListener(this);
    nonFullScreenRadio.setOnClickListener(this);
    turboWakelockBox.setOnClickListener(this);
    showNoticeBox.setOnClickListener(this);
    vibrateBox.setOnClickListener(this);
    autoStartBox.setOnClickListener(this);
    enableAllRadio.setChecked(prefs.getBoolean("rad_settingEnableAll"));
    homeScreenRadio.setChecked(prefs.getBoolean("rad_settingEnableHomeScreen"));
    nonFullScreenRadio.setChecked(prefs.getBoolean("rad_settingEnableNon_fullScreen"));
    // If neither of the other two radios is stored as checked, the enable-all radio is selected by
    // default, whatever its own stored value.
    if(!homeScreenRadio.isChecked() && !nonFullScreenRadio.isChecked()) enableAllRadio.setChecked(true);
    turboWakelockBox.setChecked(prefs.getBoolean("chk_settingTurboWakelock"));
    showNoticeBox.setChecked(prefs.getBoolean("chk_settingShowNotice"));
    vibrateBox.setChecked(prefs.getBoolean("chk_settingVibrate"));
    autoStartBox.setChecked(prefs.getBoolean("chk_settingAutoStart"));
    // Read only after the restore above, so restore-time callbacks saw it as false.
    serviceRunning = prefs.getBoolean("toggle_start");
    setupExtra();
  }
}
