/*
 * Posts an ongoing notification with a custom layout that shows whether SuperService is running
 * and offers two tap targets. The switch label broadcasts to ReceiverNotice with a "Start" extra,
 * and the rest of the layout opens MainActivity. show() queries the running services on every
 * call, so calling it again refreshes the ON/OFF label, and reusing notificationId replaces the
 * earlier notification instead of adding one. cancel() acts only after show() has set
 * notificationManager, and it clears every notification this app has posted, not just this one.
 */
package wave.unlock.screenunlock.notice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import wave.unlock.screenunlock.MainActivity;
import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.Receiver.ReceiverNotice;
import wave.unlock.screenunlock.Services.SuperService;

public class ScreenNotice {

    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    /**
     * Static so every instance posts under the same id, which makes each show() replace the
     * previous notification.
     */
    public static int notificationId = 774;
    private Context context;
    private boolean serviceRunning;

    public ScreenNotice(Context mContext) {
        context = mContext;
    }

    /**
     * Scans the running services and matches on the fully qualified class name; Integer.MAX_VALUE
     * keeps the list from being cut short.
     */
    private boolean isServiceRunning(Class<?> cls, Context ctx) {
        ActivityManager manager = (ActivityManager)
                ctx.getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public void show() {
        serviceRunning = isServiceRunning(SuperService.class, context);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent, so the tap always
        // uses a freshly built one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.layout_notice);
        // The extra is always true; FLAG_UPDATE_CURRENT keeps one broadcast PendingIntent and
        // refreshes its extras on each show().
        Intent switchIntent = new Intent(context, ReceiverNotice.class);
        switchIntent.putExtra("Start", true);
        contentView.setOnClickPendingIntent(R.id.switch_notice,
                PendingIntent.getBroadcast(context, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setOnClickPendingIntent(R.id.layout_Notice, pIntent);
        // Running shows "ON" in the primary colour, and stopped shows "OFF" in red.
        if (serviceRunning) {
            contentView.setTextViewText(R.id.switch_notice, "ON");
            contentView.setTextColor(R.id.switch_notice, context.getResources().getColor(R.color.colorPrimary));
        } else {
            contentView.setTextViewText(R.id.switch_notice, "OFF");
            contentView.setTextColor(R.id.switch_notice, Color.RED);

        }

        // Ongoing keeps the user from swiping it away, and only-alert-once keeps repeated show()
        // calls from sounding again.
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notice)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContent(contentView);

        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());

    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }


}
