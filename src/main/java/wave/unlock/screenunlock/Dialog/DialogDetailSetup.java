/*
 * A full activity showing a one-screen instruction layout; its OK button only finishes it, which
 * returns the user to whatever is beneath.
 */
package wave.unlock.screenunlock.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import wave.unlock.screenunlock.R;

/**
 * Shown over the system accessibility settings: tells the user to switch this app's service on.
 */
public class DialogDetailSetup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_setup);

        findViewById(R.id.bt_detailSetupOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored or checked here; the user switches the service on in the
                // screen underneath.
                finish();
            }
        });
    }
}
