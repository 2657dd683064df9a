/*
 * Sets up the proximity options: a master toggle, the swipe-on and swipe-off check boxes, and
 * three seek bars for the two swipe counts and the time-off delay. Each value is stored in
 * PrefStore, then SuperService is restarted if the stored "toggle_start" flag is true. The
 * swipe-count bars map progress 0–5 to stored counts 1–6 and only save when the stored pro flag is
 * set. The delay bar stores its raw progress 0–5 without any pro check. Turning the toggle on
 * clears the stored "toggle_smartCover" flag.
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

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class ProximitySensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
                                                          SeekBar.OnSeekBarChangeListener {

  PrefStore prefs;
  Intent serviceIntent, iapIntent;
  ImageButton backButton, moreSettingButton;
  ToggleButton proximityToggle;
  CheckBox swipeOnBox, swipeOffBox;
  TextView swipeCountOnText, swipeCountOffText, timeOffDelayText;
  SeekBar swipeCountOnSeek, swipeCountOffSeek, timeOffDelaySeek;
  LinearLayout rootLayout;
  /**
   * Filled from storage in onCreate. For the swipe counts a stored 0 means never set, while for
   * the delay 0 is a valid value.
   */
  int swipeCountOn = 0, swipeCountOff = 0, timeOffDelay = 0;
  boolean serviceRunning;

  /**
   * Enables or disables the whole subtree depth first. At each visited view it sets the root
   * background to white or grey2 to match.
   */
  public void setEnabledRecursive(View v, boolean enabled) {
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        this.setEnabledRecursive(((ViewGroup) v).getChildAt(i), enabled);
      }
    }
    v.setEnabled(enabled);
    if(enabled) rootLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
    else rootLayout.setBackgroundColor(this.getResources().getColor(R.color.colorGrey2));
  }

  public void setupMoreSettingButton(){
    moreSettingButton = (ImageButton) findViewById(R.id.bt_proximityMoreSetting);
    moreSettingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), MoreSettingActivity.class);
        startActivity(intent);
      }
    });
  }

  public void setupExtra(){

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()){
      case R.id.toggle_proximity:
        // In this case the restart happens before the new toggle value and the smart-cover flag
        // are written. The other cases write first.
        if(serviceRunning) {
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        prefs.putBoolean("toggle_proximity", isChecked);
        if(isChecked) {
          setEnabledRecursive(rootLayout, true);
          // Turning proximity on switches off the stored smart-cover toggle, so both are not left
          // enabled together. Turning proximity off leaves smart cover as it is.
          if (prefs.getBoolean("toggle_smartCover"))
            prefs.putBoolean("toggle_smartCover", false);
        }
        else {
          setEnabledRecursive(rootLayout, false);
        }
        break;
      case R.id.chk_swipeOn:
        prefs.putBoolean("chk_swipeOn", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.chk_swipeOff:
        prefs.putBoolean("chk_swipeOff", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_proximity_setup);

    prefs = new PrefStore(getApplicationContext());
    serviceIntent = new Intent(getApplicationContext(), SuperService.class);
    iapIntent = new Intent(this, IAPActivity.class);
    serviceRunning = prefs.getBoolean("toggle_start");
    //----------------------------- Bind View
    backButton = (ImageButton) findViewById(R.id.bt_proximityBack);
    //Toggle button
    proximityToggle = (ToggleButton) findViewById(R.id.toggle_proximity);
    //Text view
    swipeCountOnText = (TextView) findViewById(R.id.tv_swipeCountOn);
    swipeCountOffText = (TextView) findViewById(R.id.tv_swipeCountOff);
    timeOffDelayText = (TextView) findViewById(R.id.tv_proximityTimeOffDelay);
    //Check box
    swipeOnBox = (CheckBox) findViewById(R.id.chk_swipeOn);
    swipeOffBox = (CheckBox) findViewById(R.id.chk_swipeOff);
    //SeekBar
    swipeCountOnSeek = (SeekBar) findViewById(R.id.seekBar_swipeCountOn);
    swipeCountOffSeek = (SeekBar) findViewById(R.id.seekBar_swipeCountOff);
    timeOffDelaySeek = (SeekBar) findViewById(R.id.seekBar_proximityTimeOffDelay);
    //LinearLayout
    rootLayout = (LinearLayout) findViewById(R.id.rootLayout_proximity);
    //----------------------------- Back Button
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    //-----------------------------Toggle Button
    proximityToggle.setOnCheckedChangeListener(this);
    //-----------------------------Check box
    swipeOnBox.setOnCheckedChangeListener(this);
    swipeOffBox.setOnCheckedChangeListener(this);
    //----------------------------Init
    proximityToggle.setChecked(prefs.getBoolean("toggle_proximity"));
    swipeOnBox.setChecked(prefs.getBoolean("chk_swipeOn"));
    swipeOffBox.setChecked(prefs.getBoolean("chk_swipeOff"));
    if(proximityToggle.isChecked()) setEnabledRecursive(rootLayout, true);
    else setEnabledRecursive(rootLayout, false);
    swipeCountOn = prefs.getInt("seekBar_swipeCountOn");
    swipeCountOff = prefs.getInt("seekBar_swipeCountOff");
    timeOffDelay = prefs.getInt("seekBar_proximityTimeOffDelay");
    //----------------------------Seekbar settings
    //SeekBar starts with 0 based so plus 1 it to get the value
    swipeCountOnSeek.setMax(5);
    swipeCountOffSeek.setMax(5);
    timeOffDelaySeek.setMax(5);

    swipeCountOnSeek.setOnSeekBarChangeListener(this);
    swipeCountOffSeek.setOnSeekBarChangeListener(this);
    timeOffDelaySeek.setOnSeekBarChangeListener(this);

    // A stored 0 means unset, so 1 is stored and shown and the bar keeps its layout progress.
    // Otherwise, a stored 3 sets progress 2 and shows "3". With the pro flag set, the attached
    // onProgressChanged also writes that label.
    if(swipeCountOn == 0){
      swipeCountOnText.setText(String.valueOf(1));
      prefs.putInt("seekBar_swipeCountOn", 1);
    }
    else {
      swipeCountOnSeek.setProgress(swipeCountOn - 1);
      swipeCountOnText.setText(String.valueOf(swipeCountOn));
    }

    if(swipeCountOff == 0){
      swipeCountOffText.setText(String.valueOf(1));
      prefs.putInt("seekBar_swipeCountOff", 1);
    }
    else {
      swipeCountOffSeek.setProgress(swipeCountOff - 1);
      swipeCountOffText.setText(String.valueOf(swipeCountOff));
    }

    // A stored 0 leaves the bar as laid out and shows 0. Any other value, such as 4, sets progress
    // 4 directly.
    if(timeOffDelay == 0) {
      timeOffDelayText.setText(String.valueOf(0));
      prefs.putInt("seekBar_proximityTimeOffDelay", 0);
    }
    else {
      timeOffDelaySeek.setProgress(timeOffDelay);
      timeOffDelayText.setText(String.valueOf(timeOffDelay));
    }

    setupExtra();
    setupMoreSettingButton();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    if(prefs.getBoolean(SettingKeys.proKey)){
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    switch (seekBar.getId()){
      case R.id.seekBar_swipeCountOn:
        // Without the pro flag the label does not follow the drag and keeps its last value.
        if(prefs.getBoolean(SettingKeys.proKey)){
          swipeCountOnText.setText(String.valueOf(progress + 1));
        }
        break;
      case R.id.seekBar_swipeCountOff:
        if(prefs.getBoolean(SettingKeys.proKey)){
          swipeCountOffText.setText(String.valueOf(progress + 1));
        }
        break;
      case R.id.seekBar_proximityTimeOffDelay:
        //The delay is stored as the raw progress, so show it unchanged
        timeOffDelayText.setText(String.valueOf(progress));
        break;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

    // Values are stored only on release, so one drag restarts the service at most once.
    switch (seekBar.getId()){
      case R.id.seekBar_swipeCountOn:
        // Only with the pro flag is the value saved, e.g. progress 2 stores and shows 3. Otherwise
        // the bar snaps to 0 and the purchase screen opens, leaving the stored count unchanged.
        if(prefs.getBoolean(SettingKeys.proKey)) {
          prefs.putInt("seekBar_swipeCountOn", seekBar.getProgress() + 1);
          swipeCountOnText.setText(String.valueOf(seekBar.getProgress() + 1));
          if (serviceRunning) {
            stopService(serviceIntent);
            startService(serviceIntent);
          }
        }else{
          seekBar.setProgress(0);
          startActivity(iapIntent);
        }
        break;
      case R.id.seekBar_swipeCountOff:
        // Same pro rule and +1 mapping as the swipe-on bar, stored under the swipe-off key.
        if(prefs.getBoolean(SettingKeys.proKey)) {
          prefs.putInt("seekBar_swipeCountOff", seekBar.getProgress() + 1);
          swipeCountOffText.setText(String.valueOf(seekBar.getProgress() + 1));
          if (serviceRunning) {
            stopService(serviceIntent);
            startService(serviceIntent);
          }
        }else{
          seekBar.setProgress(0);
          startActivity(iapIntent);
        }
        break;
      case R.id.seekBar_proximityTimeOffDelay:
        // Not gated by the pro flag. The raw progress is saved, so progress 3 stores 3.
        prefs.putInt("seekBar_proximityTimeOffDelay", seekBar.getProgress());
        timeOffDelayText.setText(String.valueOf(seekBar.getProgress()));
        if(serviceRunning) {
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
    }
  }
}
