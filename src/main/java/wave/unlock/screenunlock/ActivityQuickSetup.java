/*
 * Walks the user through the system grants that the lock features need, showing one button for
 * each grant still missing. Each button opens the matching system screen. The activity learns the
 * result by running refreshSetupState again in onResume when the user comes back. The overlay
 * screen is the one exception: its result can close the activity directly. When started with the
 * extra Access set to true, it also offers the accessibility settings, and it closes itself on
 * resume once SuperAccessibilityService reports a connection.
 */
package wave.unlock.screenunlock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wave.unlock.screenunlock.Dialog.DialogDetailSetup;
import wave.unlock.screenunlock.Receiver.Device_Admin;
import wave.unlock.screenunlock.Services.SuperAccessibilityService;
import wave.unlock.screenunlock.prefs.PrefStore;

/**
 * Setup checklist: device admin, usage access (API 21+), overlay permission (API 23+) and,
 * when double-tap screen-off is on, the accessibility service. Tapping the status text closes the
 * screen only when setupComplete is true.
 */
public class ActivityQuickSetup extends Activity {

    /**
     * Request code shared by requestOverlayPermission and onActivityResult. The device admin
     * request uses 74 instead, which onActivityResult ignores, so that grant shows up only through
     * the DeviceAdmin preference read in refreshSetupState.
     */
    public static int overlayRequestCode = 1234;
    PrefStore preferences;
    /**
     * Starts false and is recomputed only by refreshSetupState, so tapping the status text does
     * nothing before the first onResume.
     */
    boolean setupComplete = false;
    Button adminButton, accessibilityButton, usageButton;
    Button appOnTopButton;
    TextView detailText;
    TextView statusText;
    Bundle extras;

    public void bindUsageButton() {
        usageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsageAccessSettings();
            }
        });
    }

    /**
     * On API 21+ it asks AppOpsManager about the usage-stats op for this app's own uid and
     * package. Below API 21 the mode is fixed at 0, which equals MODE_ALLOWED, so access counts as
     * granted. A NameNotFoundException leaves the result false.
     */
    public boolean hasUsageAccess() {
        boolean enabled = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) : 0;
            enabled = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return enabled;
    }

    /**
     * Opens the system usage-access list only while access is missing, so a tap after granting
     * does nothing. NEW_TASK starts the settings screen in its own task.
     */
    public void openUsageAccessSettings() {
        if (!hasUsageAccess()) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reveals the otherwise hidden accessibility button. Its tap starts the accessibility settings
     * and then, right after, DialogDetailSetup with NEW_TASK.
     */
    public void showAccessibilityPrompt() {
        accessibilityButton.setVisibility(View.VISIBLE);
        accessibilityButton.setText(getResources().getString(R.string.tv_turnOnAccessibility));
        accessibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                Intent dialogDetail = new Intent(getApplicationContext(), DialogDetailSetup.class);
                dialogDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogDetail);
            }
        });
    }

    /**
     * Each later check can only clear setupComplete, so every check that applies must pass for the
     * setup to count as done.
     */
    public void refreshSetupState() {
        // Device admin is the base condition and alone decides the result below API 21. For
        // example, on API 23 with admin and usage access granted but no overlay grant, the overlay
        // block clears the flag and the status stays at tv_quickSetup.
        if (preferences.getBoolean("DeviceAdmin")) {
            adminButton.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            setupComplete = true;
        } else {
            adminButton.setVisibility(View.VISIBLE);
            detailText.setVisibility(View.VISIBLE);
            setupComplete = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!hasUsageAccess()) {
                usageButton.setVisibility(View.VISIBLE);
            } else {
                usageButton.setVisibility(View.GONE);
            }
            if (preferences.getBoolean("DeviceAdmin") && hasUsageAccess()) {
                setupComplete = true;
            } else {
                setupComplete = false;
            }
        } else {
            usageButton.setVisibility(View.GONE);
        }
        // Overlay permission is considered from API 23 on, matching the check in the button
        // handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appOnTopButton.setVisibility(View.VISIBLE);
            if (Settings.canDrawOverlays(this)) {
                appOnTopButton.setVisibility(View.GONE);
            } else {
                appOnTopButton.setVisibility(View.VISIBLE);
                setupComplete = false;
            }
        } else {
            appOnTopButton.setVisibility(View.GONE);
        }
        if (preferences.getBoolean("toggle_doubleTapScreenOff")) {
            // Uses the live static connection flag rather than a saved setting, so an
            // accessibility service switched off in system settings keeps the setup unfinished.
            if (!SuperAccessibilityService.serviceConnected) {
                setupComplete = false;
            }
        }
        if (setupComplete) {
            statusText.setText(getResources().getString(R.string.tv_done));
        } else {
            statusText.setText(getResources().getString(R.string.tv_quickSetup));
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayPermission(){
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes as soon as the overlay grant is present, without rechecking admin, usage access
        // or the accessibility service.
        if (requestCode == overlayRequestCode) {
            if (Settings.canDrawOverlays(this)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activate);

        preferences = new PrefStore(this);

        detailText = (TextView) findViewById(R.id.tv_setupDetail);
        adminButton = (Button) findViewById(R.id.bt_activateAdmin);
        appOnTopButton = (Button) findViewById(R.id.bt_drawOtherApp);
        accessibilityButton = (Button) findViewById(R.id.bt_accessibilityService);
        accessibilityButton.setVisibility(View.GONE);
        usageButton = (Button) findViewById(R.id.bt_appUsageAccess);
        statusText = (TextView) findViewById(R.id.tv_quickSetup);

        // getExtras returns null when the intent carries no extras, so the lookup throws. The
        // catch logs it and leaves extras null, which onResume checks for.
        try {
            extras = getIntent().getExtras();
            if (extras.getBoolean("Access")) {
                showAccessibilityPrompt();
            }
        } catch (Exception e) {
            Log.i("ActivityQuickSetup", "onCreate: " + e.getMessage());
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setupComplete) {
                    finish();
                }
            }
        });

        // setupComplete is still false here, so this always shows tv_quickSetup. The real status
        // is set by refreshSetupState in onResume.
        if (setupComplete) {
            statusText.setText(getResources().getString(R.string.tv_done));
        } else {
            statusText.setText(getResources().getString(R.string.tv_quickSetup));
        }

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system to make Device_Admin a device administrator, with the adminsShow
                // text given as the reason.
                ComponentName mDeviceAdmin = new ComponentName(getApplicationContext(), Device_Admin.class);
                Intent adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
                adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.adminsShow));
                startActivityForResult(adminIntent, 74);
            }
        });

        appOnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshSetupState hides this button below API 23, and this check also keeps the
                // API 23 call from running on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestOverlayPermission();
                }
            }
        });
        bindUsageButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from a settings screen, so grants made there update the buttons and
        // the status text.
        refreshSetupState();
        // When launched to enable accessibility (Access true), the screen closes as soon as the
        // service has connected. Otherwise it stays open until the status text is tapped after
        // setup is complete.
        if (SuperAccessibilityService.serviceConnected) {
            if (extras != null && extras.getBoolean("Access")) {
                finish();
            }
        }
    }
}
