/*
 * Sets up the pocket options: a master toggle and three check boxes. Each state is stored in
 * PrefStore, then SuperService is restarted if the stored "toggle_start" flag is true. The toggle
 * enables or greys out every view under the root layout. The table option only works when the
 * stored pro flag is set; otherwise it is unchecked and the purchase screen opens. onCreate
 * restores states through the same listener, and a button opens MoreSettingActivity.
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
import android.widget.ToggleButton;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Services.SuperService;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class PocketSensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

  PrefStore prefs;
  Intent serviceIntent, iapIntent;
  ImageButton backButton, moreSettingButton;
  boolean serviceRunning;
  ToggleButton pocketToggle;
  CheckBox pocketOnBox, pocketOffBox, pocketTableBox;
  LinearLayout rootLayout;

  /**
   * Walks the view tree depth first, setting each descendant before the view itself. The root
   * background is set to white or grey2 at every visited view, so it ends in the color that
   * matches the enabled state.
   */
  public void setEnabledRecursive(View v, boolean enabled) {
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        this.setEnabledRecursive(((ViewGroup) v).getChildAt(i), enabled);
      }
    }
    v.setEnabled(enabled);
    if(enabled) rootLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
    else {
      rootLayout.setBackgroundColor(this.getResources().getColor(R.color.colorGrey2));
    }
  }

  public void setupMoreSettingButton(){
    moreSettingButton = (ImageButton) findViewById(R.id.bt_pocketMoreSetting);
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
      case R.id.toggle_pocket:
        prefs.putBoolean("toggle_pocket", isChecked);
        if(isChecked) setEnabledRecursive(rootLayout, true);
        else setEnabledRecursive(rootLayout, false);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.chk_pocketOn:
        prefs.putBoolean("chk_pocketOn", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.chk_pocketOff:
        prefs.putBoolean("chk_pocketOff", isChecked);
        if(serviceRunning){
          stopService(serviceIntent);
          startService(serviceIntent);
        }
        break;
      case R.id.chk_pocketTable:
        // The pro flag is read from storage on every change. Without it the box is reset and the
        // purchase screen opens, and the stored table value is left unchanged.
        if(prefs.getBoolean(SettingKeys.proKey)) {
          prefs.putBoolean("chk_pocketTable", isChecked);
          // Unlike the other options, this one restarts the service only while the pocket toggle
          // is also on.
          if(serviceRunning && pocketToggle.isChecked()){
            stopService(serviceIntent);
            startService(serviceIntent);
          }
        }else{
          pocketTableBox.setChecked(false);
          startActivity(iapIntent);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_pocket_sensor_setup);

    prefs = new PrefStore(this.getApplicationContext());
    serviceIntent = new Intent(this.getApplicationContext(), SuperService.class);
    iapIntent = new Intent(this, IAPActivity.class);
    serviceRunning = prefs.getBoolean("toggle_start");
    //----------------------------- Bind View
    backButton = (ImageButton) findViewById(R.id.bt_pocketBack);
    //Toggle button
    pocketToggle = (ToggleButton) findViewById(R.id.toggle_pocket);
    //Check boxes
    pocketOnBox = (CheckBox) findViewById(R.id.chk_pocketOn);
    pocketOffBox = (CheckBox) findViewById(R.id.chk_pocketOff);
    pocketTableBox = (CheckBox) findViewById(R.id.chk_pocketTable);
    //LinearLayout
    rootLayout = (LinearLayout) findViewById(R.id.rootLayout_pocket);
    //----------------------------- Back Button
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    //-----------------------------Toggle Button
    pocketToggle.setOnCheckedChangeListener(this);
    //-----------------------------Check box
    pocketOnBox.setOnCheckedChangeListener(this);
    pocketOffBox.setOnCheckedChangeListener(this);
    pocketTableBox.setOnCheckedChangeListener(this);

    // Listeners are already attached, so each restore below stores its value again and may restart
    // a running service. A stored table value of true without the pro flag is unchecked and opens
    // the purchase screen as soon as this screen is created.
    pocketToggle.setChecked(prefs.getBoolean("toggle_pocket"));
    pocketOnBox.setChecked(prefs.getBoolean("chk_pocketOn"));
    pocketOffBox.setChecked(prefs.getBoolean("chk_pocketOff"));
    pocketTableBox.setChecked(prefs.getBoolean("chk_pocketTable"));
    // Matches the greyed-out state to the restored toggle. This also covers the case where
    // setChecked leaves the state unchanged and so fires no listener.
    if(pocketToggle.isChecked()) setEnabledRecursive(rootLayout, true);
    else setEnabledRecursive(rootLayout, false);
    setupExtra();
    setupMoreSettingButton();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    if(prefs.getBoolean(SettingKeys.proKey)){
    }
  }
}
