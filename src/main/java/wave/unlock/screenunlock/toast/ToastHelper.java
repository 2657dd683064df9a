/*
 * Inflates layout_toast with the given inflater, puts the message in it and shows it as a long
 * toast; each call builds a new view and a new toast.
 */
package wave.unlock.screenunlock.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import wave.unlock.screenunlock.R;

/**
 * Shows a message in a toast of the app's own look.
 */
public class ToastHelper {

    private Context context;
    private LayoutInflater inflater;

    public ToastHelper(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void showLongToast(String message) {
        // The layout's root must be a TextView or this cast fails; because no parent is given, the
        // root's layout params are not applied.
        TextView view = (TextView) inflater.inflate(R.layout.layout_toast, null);
        view.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
