/*
 * Builds the about box when it is first shown: onCreate drops the window title, loads
 * dialog_about, formats the app's version name into tv_version and makes the OK button dismiss the
 * dialog.
 */
package wave.unlock.screenunlock.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wave.unlock.screenunlock.R;

/**
 * The app's name, version and what it does, with an OK button that closes it.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        // The version stays empty if this package can't be looked up, so tv_version is still
        // filled, just without a version.
        String version = "";
        try {
            version = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.tv_version))
                .setText(getContext().getResources().getString(R.string.tv_version, version));

        findViewById(R.id.bt_aboutOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
