/*
 * Plays a short full-screen animation chosen in settings, then locks the device through
 * DevicePolicyManager. onCreate reads the animation index and duration from PrefStore, sizes the
 * image and calls startAnimation. startAnimation starts the chosen effect and posts FinishRunnable
 * to run after animDuration, and the overridden finish then performs the lock. The window is
 * flagged to show over the keyguard and to dismiss it.
 */
package wave.unlock.screenunlock;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zig.A;

import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.ScreenSize;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class AnimActivity extends AppCompatActivity {
    /**
     * Index stored under animPosition. A value of 0, or any value outside 1 to 12, plays nothing
     * but still waits the full duration before finishing.
     */
    private int animType = 0;

    private RelativeLayout rootView;
    private ImageView animView;
    private Interpolator interpolator;
    private PrefStore preferences;
    private ScreenSize screenHelper;
    /**
     * In milliseconds: the stored seekBar_animOffSpeed value plus 900, so a stored 300 gives 1200.
     */
    private int animDuration;
    private DevicePolicyManager devicePolicy;

    /**
     * Every way out passes through here, whether by the timer, the Home key or another caller, so
     * each one locks unless SettingKeys.animPreview is set. lockNow throws without active device
     * admin, and that is swallowed.
     */
    @Override
    public void finish() {
        super.finish();
        // Lock the device once the animation is over
        try {
            if (!SettingKeys.animPreview) {
                devicePolicy.lockNow();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stable layout, fullscreen and hidden navigation together let the image cover the whole
     * display. Any failure is ignored so the animation still runs.
     */
    public void hideSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
        }
    }

    public void startAnimation() {

        // Cases 1, 2, 3 and 5 run a view animation shortened from animDuration, so it ends before
        // the finish timer fires. With animDuration at 1200, the CRT effects last 450 ms and the
        // zoom and rotate effects 1000 ms. The view is marked INVISIBLE right after the animation
        // starts; a running view animation is still drawn.
        switch (animType) {
            case 0:
                break;
            case 1:
                final Animation crt_vertical = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.crt_vertical);
                crt_vertical.setDuration(animDuration - 750);
                animView.startAnimation(crt_vertical);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                final Animation crt_tv_horizontal = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.crt_tv_horizontal);
                crt_tv_horizontal.setDuration(animDuration - 750);
                animView.startAnimation(crt_tv_horizontal);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                final Animation zoom_in = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_in);
                zoom_in.setDuration(animDuration - 200);
                // Maps progress through two sine cycles, so the zoom swings out and back twice
                // within its duration.
                interpolator = new CycleInterpolator(2.0f);
                zoom_in.setInterpolator(interpolator);
                animView.startAnimation(zoom_in);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                animView.setVisibility(View.INVISIBLE);
                // Cases 4 and 6 to 12 start no view animation. They hide the image and pass the
                // same resource as both enter and exit to overridePendingTransition.
                overridePendingTransition(R.anim.zoom_out2, R.anim.zoom_out2);
                break;
            case 5:
                final Animation rotate_circle = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate_circle);
                rotate_circle.setDuration(animDuration - 200);
                animView.startAnimation(rotate_circle);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top);
                break;
            case 7:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.top_to_bottom, R.anim.top_to_bottom);
                break;
            case 8:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_left_to_right);
                break;
            case 9:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.anim_right_to_left, R.anim.anim_right_to_left);
                break;
            case 10:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.rotate2, R.anim.rotate2);
                break;
            case 11:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.shrink_and_rotate_b, R.anim.shrink_and_rotate_b);
                break;
            case 12:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.shrink_and_rotate_a, R.anim.shrink_and_rotate_a);
                break;
        }
        
        // The Handler is created on the main thread during onCreate, so FinishRunnable runs there
        // once animDuration ms have passed.
        new Handler().postDelayed(new FinishRunnable(), animDuration);
    }

    /**
     * An inner class rather than a static one, so it reaches this activity's overridden finish,
     * which does the lock.
     */
    class FinishRunnable implements Runnable {
        @Override
        public void run() {
            AnimActivity.this.finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Show over the lock screen and dismiss the keyguard
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A.f(this);
        setContentView(R.layout.activity_anim);
        hideSystemUi();
        screenHelper = new ScreenSize();
        // The returned value becomes the image's height, while its width matches the parent.
        int screenHeight = screenHelper.getScreenWidth(this);
        preferences = new PrefStore(this);
        animView = (ImageView) findViewById(R.id.img_anim);
        RelativeLayout.LayoutParams animLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
        animView.setLayoutParams(animLayout);

        rootView = (RelativeLayout) findViewById(R.id.anim_rootView);
        animType = preferences.getInt("animPosition");
        animDuration = preferences.getInt("seekBar_animOffSpeed");
        // Pads the saved speed by 900 ms before it is used as both the timer and the base for the
        // shortened animation lengths.
        animDuration += 900;
        devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Any exception from loading or starting an animation is dropped so that onCreate
        // completes.
        try {
            startAnimation();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // finish runs before super.onUserLeaveHint, so the lock is requested as the user leaves.
        finish();
        super.onUserLeaveHint();
    }
}
