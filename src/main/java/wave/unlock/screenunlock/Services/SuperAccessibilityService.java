/*
 * Tracks the package of the app in use, based on accessibility events, and publishes it in the
 * static fields currentPackage and serviceConnected so other code can read it without binding.
 * When an event comes from the system UI or has no package name, it falls back to
 * resolveForegroundPackage. Both static fields are reset when the service is destroyed.
 */
package wave.unlock.screenunlock.Services;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

import wave.unlock.screenunlock.util.CurrentAppResolver;

public class SuperAccessibilityService extends AccessibilityService {


    /**
     * Becomes true once the system connects the service and false again on destroy.
     */
    public static  boolean serviceConnected = false;
    public static  String currentPackage = "";

    /**
     * Picks a lookup by API level: CurrentAppResolver from LOLLIPOP_MR1 up, the first running
     * process's name on LOLLIPOP, and the top activity of the first running task below that. Any
     * exception, such as an empty list, is logged and leaves the result as an empty string.
     */
    public String resolveForegroundPackage(){
        String foregroundPackage = "";
        try {
            ActivityManager activitymanager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                 if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1){
                       foregroundPackage= CurrentAppResolver.getForegroundPackage();
                       Log.i("SuperAccessibility", "onTouch: " +foregroundPackage);
                 }
                else{
                       foregroundPackage = activitymanager.getRunningAppProcesses().get( 0 ).processName;
                       Log.i("SuperAccessibility", "getRunningAppProcesses: " + foregroundPackage);
                     }
            } else{
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList =  activitymanager.getRunningTasks(1);
                foregroundPackage = runningTaskInfoList.get(0).topActivity.getPackageName();
            }

        }catch (Exception e){
             Log.i("SuperAccessibility", "Error: " +e.getMessage());
        }
      return  foregroundPackage;

    }



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        try {
            // String.valueOf turns a null package name into the text null rather than a null
            // reference.
            currentPackage = String.valueOf(event.getPackageName());
            if (currentPackage.equals("com.android.systemui") || currentPackage =="" ||  currentPackage =="null" || currentPackage ==null){
                currentPackage = resolveForegroundPackage();
            }


            Log.i("SuperAccessibility", "onAccPakage: " +  currentPackage);

        }catch (Exception e){
            Log.i("SuperAccessibility", "ERROR: " +  e.getMessage());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        serviceConnected = true;
    }

    @Override
    protected boolean onGesture(int gestureId) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceConnected = false;
        currentPackage = "";
    }

    @Override
    public void onCreate() {

    }



}
