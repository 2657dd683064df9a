/*
 * Timer screen that keeps a daily "off" time and "on" time, displays them, and lets the user
 * change them through a time picker dialog. It schedules repeating AlarmManager broadcasts to
 * TimerTurnOffServiceReceiver and TimerTurnOnServiceReceiver. The times, the text views and the
 * store are static fields, because the static nested TimePickerFragment reaches them without an
 * activity reference, so onCreate must run before the dialog is used. The timer toggle schedules
 * or cancels both alarms and updates MainActivity.timerDetailText, but only when the stored pro
 * key is set. Otherwise it unchecks itself and opens IAPActivity.
 */
package wave.unlock.screenunlock;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import wave.unlock.screenunlock.IAPSet.IAPActivity;
import wave.unlock.screenunlock.Receiver.TimerTurnOffServiceReceiver;
import wave.unlock.screenunlock.Receiver.TimerTurnOnServiceReceiver;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class TimePickerOnOff extends AppCompatActivity implements View.OnClickListener {
    /**
     * Initial values only. onCreate replaces them with the stored times.
     */
    public static int offHour = 0, offMinute = 0, onHour = 6, onMinute = 0;
    /**
     * Tells the picker dialog which time it is editing. Each click on a time label sets exactly
     * one of the two flags to true.
     */
    public static boolean editingOn, editingOff;
    public static TextView onTimeText, offTimeText;
    static PrefStore settings;
    ToggleButton timerToggle;
    ImageButton backButton;
    Intent iapIntent;

    /**
     * Assigned only by the schedule methods. The cancel methods depend on these fields being set.
     */
    private AlarmManager offAlarmManager, onAlarmManager;
    private PendingIntent offAlarmIntent, onAlarmIntent;

    /**
     * Zero-pads hour and minute to two digits and appends a space. For example, hour 7 and minute
     * 5 display as "07:05 ".
     */
    public static void showTime(TextView text, int hour, int minute) {
        String time;
        if(hour < 10) {
            time = "0" + String.valueOf(hour) + ":";
        } else {
            time = String.valueOf(hour) + ":";
        }
        if(minute < 10) {
            time += "0" + String.valueOf(minute) + " ";
        } else {
            time += String.valueOf(minute) + " ";
        }

        text.setText(time);
    }

    /**
     * Builds today's date at offHour:offMinute, or tomorrow's once that has passed. Seconds and
     * milliseconds keep their current values.
     */
    private void scheduleOffAlarm() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        offAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, TimerTurnOffServiceReceiver.class);
        // Both alarms use request code 0, but their PendingIntents are still distinct because the
        // intents name different receiver classes. Flags 0 lets a matching existing PendingIntent
        // be reused.
        offAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        calendar.set(Calendar.HOUR_OF_DAY, offHour);
        calendar.set(Calendar.MINUTE, offMinute);

        // Example: at 22:00 with offHour 23, the first trigger is today at 23:00. With offHour 7,
        // the date moves to tomorrow at 07:00.
        if (currentTime < calendar.getTimeInMillis()) {
            offAlarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), offAlarmIntent);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Registered with a one-day interval; when today's time has already passed, it starts
        // tomorrow.
        offAlarmManager.setRepeating(
                AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, offAlarmIntent
        );
    }

    /**
     * Same calculation as scheduleOffAlarm, but for the on time and TimerTurnOnServiceReceiver.
     */
    private void scheduleOnAlarm() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        onAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, TimerTurnOnServiceReceiver.class);
        onAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        calendar.set(Calendar.HOUR_OF_DAY, onHour);
        calendar.set(Calendar.MINUTE, onMinute);

        if (currentTime < calendar.getTimeInMillis()) {
            onAlarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), onAlarmIntent);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        onAlarmManager.setRepeating(
                AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, onAlarmIntent
        );
    }

    /**
     * Has an effect only if scheduleOffAlarm ran in this activity instance, because that is where
     * the manager and PendingIntent fields get assigned.
     */
    private void cancelOffAlarm() {
        if (offAlarmManager != null) {
            offAlarmManager.cancel(offAlarmIntent);
        }
    }

    /**
     * Like cancelOffAlarm, this depends on scheduleOnAlarm having run in this instance.
     */
    private void cancelOnAlarm() {
        if (onAlarmManager != null) {
            onAlarmManager.cancel(onAlarmIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timerOn:
                editingOn = true;
                editingOff = false;
                // The flag must be set before the dialog is built, because the fragment reads it
                // in onCreateDialog(). Switching the toggle off makes its listener cancel both alarms,
                // so new times apply only after the user enables the timer again.
                new TimePickerFragment().show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                timerToggle.setChecked(false);
                break;
            // Mirrors the on case for the off time, using the same fragment tag string.
            case R.id.tv_timerOff:
                editingOn = false;
                editingOff = true;
                new TimePickerFragment().show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                timerToggle.setChecked(false);
                break;
            case R.id.bt_timerBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_timer_settup);

        // Stored in the static field so that the fragment's onTimeSet can write the chosen times.
        settings = new PrefStore(TimePickerOnOff.this);
        iapIntent = new Intent(this, IAPActivity.class);

        onTimeText = (TextView) findViewById(R.id.tv_timerOn);
        offTimeText = (TextView) findViewById(R.id.tv_timerOff);
        backButton = (ImageButton) findViewById(R.id.bt_timerBack);
        timerToggle = (ToggleButton) findViewById(R.id.toggle_timer);
        onTimeText.setOnClickListener(this);
        offTimeText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        offHour = settings.getInt("timeHourOff");
        offMinute = settings.getInt("timeMinuteOff");
        onHour = settings.getInt("timeHourOn");
        onMinute = settings.getInt("timeMinuteOn");
        // If all four stored values are 0, the times are treated as never saved. The screen then
        // shows the on time as "06:00 " and the off time as "00:00 ".
        if (offHour == 0 && offMinute == 0 && onHour == 0 && onMinute == 0) {
            onHour = 6;
        }

        // Restored before the listener is attached, so opening the screen skips the purchase
        // check. The alarms use the saved times loaded above.
        timerToggle.setChecked(settings.getBoolean("toggle_timer"));
        // While the timer is enabled, each opening of this screen registers both alarms again.
        // They use the same PendingIntents, so they replace the earlier registrations.
        if (timerToggle.isChecked() == true) {
            scheduleOffAlarm();
            scheduleOnAlarm();
        }
        // Checks the pro key on every change, not just when the toggle is switched on.
        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The timer is only available after purchase; otherwise open the purchase screen
                if (settings.getBoolean(SettingKeys.proKey)) {
                    settings.putBoolean("toggle_timer", isChecked);
                    if (isChecked == true) {
                        scheduleOffAlarm();
                        scheduleOnAlarm();
                        MainActivity.timerDetailText.setText(getResources().getString(R.string.tv_on));
                    } else {
                        cancelOffAlarm();
                        cancelOnAlarm();
                        MainActivity.timerDetailText.setText(getResources().getString(R.string.tv_off));
                    }
                } else {
                    // This branch saves nothing, so "toggle_timer" keeps its previous stored
                    // value.
                    timerToggle.setChecked(false);
                    startActivity(iapIntent);
                }
            }
        });

        // Shown after loading, so the labels reflect either the stored times or the 06:00 default.
        showTime(offTimeText, offHour, offMinute);
        showTime(onTimeText, onHour, onMinute);
    }

    /**
     * Static nested dialog. It reads and writes the outer class's static times, flags, labels and
     * store instead of going through its host activity.
     */
    public static class TimePickerFragment extends DialogFragment implements
            TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            TimePickerDialog tpd;

            // Starts the picker at the stored off time when editing off, or the on time when
            // editing on. If neither flag is set, it falls back to the current time. The
            // 12/24-hour format follows the device setting.
            if (editingOff == true)
                tpd= new TimePickerDialog(
                        getActivity(), this, offHour, offMinute, DateFormat.is24HourFormat(getActivity())
                );
            else if (editingOn == true)
                tpd= new TimePickerDialog(
                        getActivity(), this, onHour, onMinute, DateFormat.is24HourFormat(getActivity())
                );
            else {
                tpd= new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
            }

            return tpd;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Updates the label and the static field, then stores the new time under the keys
            // onCreate reads, so it survives reopening the screen.
            if (editingOff == true) {
                showTime(offTimeText, hourOfDay, minute);
                offHour=hourOfDay;
                offMinute=minute;
                settings.putInt("timeHourOff", offHour);
                settings.putInt("timeMinuteOff", offMinute);
            }
            // Same steps for the on time. Only the flag set by the last click is true, so only one
            // of these two blocks runs.
            if (editingOn == true) {
                showTime(onTimeText, hourOfDay, minute);
                onHour=hourOfDay;
                onMinute=minute;
                settings.putInt("timeHourOn", onHour);
                settings.putInt("timeMinuteOn", onMinute);
            }
        }
    }
}
