/*
 * Long-running background service that owns the screen on/off receiver. Depending on stored
 * settings, it also runs floating double-tap overlays, a full-screen detector, and shake,
 * proximity, smart-cover and pocket sensor controllers. onCreate sets up system services, the
 * receiver, the overlays and the sensor objects once. Every onStartCommand, including those
 * ScreenOnOffReceiver sends with a screenOn extra, re-reads the notice and toggle settings and
 * builds fresh sensor controllers. Static flags in SettingKeys record which overlays and whether
 * the foreground notice are active, and onDestroy tears down only what those flags and the last
 * loaded toggles say was started.
 */
package wave.unlock.screenunlock.Services;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.Receiver.ScreenOnOffReceiver;
import wave.unlock.screenunlock.notice.ScreenNotice;
import wave.unlock.screenunlock.overlay.DoubleTapOverlay;
import wave.unlock.screenunlock.overlay.StatusBarOverlay;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;
import wave.unlock.screenunlock.screenoff.FullScreenDetector;
import wave.unlock.screenunlock.sensor2.PocketSensorController;
import wave.unlock.screenunlock.sensor2.ShakeSensorController;
import wave.unlock.screenunlock.sensor2.SwipeSensorController;
import wave.unlock.screenunlock.sensor.AccelerometerFilter;
import wave.unlock.screenunlock.sensor.ProximityListener;
import wave.unlock.screenunlock.detector.ShakeDetector;

public class SuperService extends Service {

    public PrefStore prefs;
    /**
     * Filled from PrefStore by loadToggles and setupNotice on each start command. onDestroy uses
     * the last loaded values to decide what to stop.
     */
    public boolean startEnabled, shakeEnabled, proximityEnabled, smartCoverEnabled, pocketEnabled , showNotice, doubleTapEnabled;

    boolean shakeRecognize;
    /**
     * doubleTapSpeed starts at 200, but setupDoubleTap overwrites it with the stored seekBar value
     * before any overlay uses it.
     */
    public int customWidth, customPosition,  doubleTapSpeed = 200;
    public boolean nonFullScreen, lockScreenDoubleTap, statusBarDoubleTap;

    public WindowManager windowManager;
    public View helperView;
    public ImageView helperImage;
    public LayoutInflater inflater;
    public FullScreenDetector nonFullScreenHelper;

    public DoubleTapOverlay doubleTapController;
    public StatusBarOverlay statusBarTapHelper;

    public DevicePolicyManager devicePolicyManager;
    public PowerManager powerManager;
    public ScreenNotice noticeManager;

    /**
     * One field shared by the shake-recognize, proximity and smart-cover paths. Each assignment
     * replaces the previous reference.
     */
    public SwipeSensorController sensorHandler;
    public ShakeSensorController shakeHandler;
    public PocketSensorController pocketHandler;

    public ShakeDetector shakeDetector;
    public AccelerometerFilter pocketDetector;
    public ProximityListener  proximityDetector;

    public Sensor shakeSensor,proximitySensor,pocketSensor;
    public SensorManager shakeSensorManager,proximitySensorManager,pocketSensorManager;

    /**
     * Created with the service and registered in onCreate, so its Handler is bound to the main
     * thread.
     */
    private ScreenOnOffReceiver screenReceiver =  new ScreenOnOffReceiver();
    /**
     * The last screen state reported. It stays true until a start command brings a screenOn extra.
     */
    private boolean screenOn = true;

    /**
     * Shows a DoubleTapOverlay only when the toggle is on, passing the stored speed and
     * lock-screen option. SettingKeys.doubleTapActive then tells onDestroy to hide it. The helper
     * view is inflated even when the overlay stays off.
     */
    public void setupDoubleTap(){

        doubleTapEnabled = prefs.getBoolean("toggle_doubleTapScreenOff");
        lockScreenDoubleTap = prefs.getBoolean("chk_enableDoubleTapLockScreen");

        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        helperView = inflater.inflate(R.layout.layout_double_tap_helper, null);

        doubleTapSpeed = prefs.getInt("seekBar_doubleTapOffSpeed");
        if (doubleTapEnabled){
            doubleTapController= new DoubleTapOverlay(getApplicationContext(),lockScreenDoubleTap ,doubleTapSpeed,windowManager,helperView,devicePolicyManager);
            doubleTapController.show();
           SettingKeys.doubleTapActive =true;
        }

    }

    /**
     * Follows the same pattern for the status-bar overlay. It inflates a fresh helper view,
     * replacing the one setupDoubleTap stored in helperView, and passes the stored width and
     * position to StatusBarOverlay.
     */
    public void setupStatusBarTap(){


        statusBarDoubleTap = prefs.getBoolean("toggle_doubleTapStatusBar");
        customWidth = prefs.getInt("seekBar_widthCustom");
        customPosition = prefs.getInt("radGroup_positionCustom");


        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        helperView = inflater.inflate(R.layout.layout_double_tap_helper, null);
        helperImage=(ImageView)helperView.findViewById(R.id.img_helper);

        if (statusBarDoubleTap){
            statusBarTapHelper = new StatusBarOverlay(getApplicationContext(),helperImage,windowManager,helperView,customWidth,customPosition,devicePolicyManager);
            statusBarTapHelper.show();
            SettingKeys.statusBarTapActive = true;
        }

    }

    /**
     * The detector starts only when the setting is on. The flag lets onDestroy stop it.
     */
    public void setupNonFullScreen(){
        nonFullScreen = prefs.getBoolean("rad_settingEnableNon_fullScreen");
        if (nonFullScreen){
            nonFullScreenHelper = new FullScreenDetector(getApplicationContext());
            nonFullScreenHelper.start();
            SettingKeys.nonFullScreenActive = true;
        }
    }

   /**
    * SettingKeys.noticeShown makes repeated start commands harmless. For example, two starts with
    * the notice on call show and startForeground once. If the setting is then turned off, the next
    * start cancels the notice and leaves foreground mode once.
    */
   public  void setupNotice(){

       showNotice = prefs.getBoolean("chk_settingShowNotice");

        if (showNotice){
         if (!SettingKeys.noticeShown){
             noticeManager.show();
             startForeground(noticeManager.notificationId,noticeManager.builder.build());
             SettingKeys.noticeShown = true;
         }

        }

        else {
            if (SettingKeys.noticeShown)
            {
                noticeManager.cancel();
                stopForeground(true);
                SettingKeys.noticeShown = false;
            }
        }
    }

    /**
     * Must run before the sensor block in onStartCommand, which branches on these fields.
     */
    public void loadToggles(){


        startEnabled = prefs.getBoolean("toggle_start");
        shakeEnabled = prefs.getBoolean("toggle_shake");
        proximityEnabled = prefs.getBoolean("toggle_proximity");
        pocketEnabled = prefs.getBoolean("toggle_pocket");
        smartCoverEnabled = prefs.getBoolean("toggle_smartCover");
        shakeRecognize = prefs.getBoolean("chk_shakeRecognize");


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

          super.onCreate();

        // Fetched before setupDoubleTap and setupStatusBarTap, which pass devicePolicyManager to
        // the overlays. Moving it after them would hand the overlays null.
        devicePolicyManager =  (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager =
                (PowerManager) getSystemService(
                        Context.POWER_SERVICE);

        prefs = new PrefStore(getApplicationContext());
        noticeManager = new ScreenNotice(getApplicationContext());

        // Screen on and off broadcasts reach only receivers registered in code, so the receiver is
        // registered here rather than declared.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);


      setupDoubleTap();
      setupStatusBarTap();
      setupNonFullScreen();

        // Detectors, sensor managers and sensors are created once and reused by the controllers
        // each start command builds. getDefaultSensor returns null on a device without that sensor
        // type.
        shakeDetector  = new ShakeDetector();
        shakeSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeSensor = shakeSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        proximityDetector = new ProximityListener();
        proximitySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = proximitySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        pocketDetector = new AccelerometerFilter();
        pocketSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        pocketSensor = pocketSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    @Override
    public void onDestroy() {

        // Each overlay is hidden only if its flag shows that setup displayed it. The flag is then
        // cleared, so the next start begins from a clean state.
        if (SettingKeys.doubleTapActive) {
           doubleTapController.hide();
            SettingKeys.doubleTapActive = false;
        }

        if (SettingKeys.statusBarTapActive) {
            statusBarTapHelper.hide();
            SettingKeys.statusBarTapActive = false;
        }

        if (SettingKeys.nonFullScreenActive) {
            nonFullScreenHelper.stop();
            SettingKeys.nonFullScreenActive = false;
        }

        // With the notice setting on, noticeManager.show is called again as the service stops.
        // Otherwise, a shown notice is cancelled and foreground mode is left.
        if (showNotice) {
            noticeManager.show();
        } else {
            if (SettingKeys.noticeShown) {
                noticeManager.cancel();
                stopForeground(true);
            }
        }
        // The foreground state ends with the service, so the next start must enter it again.
        SettingKeys.noticeShown = false;

        // These stops mirror the start branches in onStartCommand, using the last loaded toggles.
        // sensorHandler.stop runs twice when shake recognition and proximity or smart cover are
        // both on.
        if (shakeEnabled) {
            shakeHandler.stop();
            if (shakeRecognize) {
                sensorHandler.stop();
            }
        }

        if (proximityEnabled || smartCoverEnabled) {
            sensorHandler.stop();
        }

        if (pocketEnabled) {
            pocketHandler.stop();
        }



        if (screenReceiver != null) {
            screenReceiver.releaseWakeLock();
            unregisterReceiver(screenReceiver);
        }

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as on a sticky restart, throws here and leaves screenOn at its
            // previous value.
            screenOn = intent.getBooleanExtra("screenOn", true);

        }
        catch (Exception ignored) {

        }

       // setupNotice and loadToggles run first because the controller branches below depend on the
       // toggle fields.
       setupNotice();
       loadToggles();


        // Shake with recognition also starts proximity tracking through a SwipeSensorController,
        // so onDestroy stops sensorHandler in that case too.
        if (shakeEnabled) {
            if (shakeRecognize)
            {
                // Controllers are rebuilt on every start command with the current screenOn value.
                // For example, a screen-off broadcast arrives with screenOn false, and each
                // enabled controller is created with false.
                sensorHandler = new SwipeSensorController(getApplicationContext(),screenOn,proximityDetector,proximitySensor,proximitySensorManager,devicePolicyManager,powerManager);
                sensorHandler.startProximityTracking();
            }
            shakeHandler =  new ShakeSensorController(getApplicationContext(),screenOn,shakeDetector,shakeSensor,shakeSensorManager,devicePolicyManager,powerManager);
            shakeHandler.start();
        }

        if (proximityEnabled) {
            sensorHandler = new SwipeSensorController(getApplicationContext(),screenOn,proximityDetector,proximitySensor,proximitySensorManager,devicePolicyManager,powerManager);
            sensorHandler.startSwipeDetection();
        }


        if (smartCoverEnabled) {
            sensorHandler = new SwipeSensorController(getApplicationContext(),screenOn,proximityDetector,proximitySensor,proximitySensorManager,devicePolicyManager,powerManager);
            sensorHandler.startSmartCover();
        }


        if (pocketEnabled) {
            pocketHandler =  new PocketSensorController(getApplicationContext(),screenOn,pocketDetector,pocketSensor,pocketSensorManager,devicePolicyManager,powerManager);
            pocketHandler.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // calls onStartCommand with a null intent, which the try block above absorbs.
        return START_STICKY;
    }

}
