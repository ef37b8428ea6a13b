/*
 * Posts a reminder notification when its broadcast arrives. showReminder builds the notification
 * for both reminders, with a notification channel on Android O and later and a tap action that
 * opens StartActivity.
 */
package mobi.oblenex.compressor.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import mobi.oblenex.compressor.R;
import mobi.oblenex.compressor.StartActivity;

/**
 * Daily 10:00 reminder scheduled by StartActivity.MorningTask.
 */
public class MorningReceiver extends BroadcastReceiver {

    /**
     * One channel is shared by both reminders.
     */
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        showReminder(context, 1, "Compress your videos now");
    }

    /**
     * Posts a reminder notification whose tap opens StartActivity. Also used by EveningReceiver.
     */
    static void showReminder(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add another, so this can run on
            // each reminder.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent open = new Intent(context, StartActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP brings an
        // open StartActivity forward with the screens above it removed.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id doubles as the request code, so the morning and evening tap actions are separate
        // PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.ic_video_active)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Notifying with the same id again replaces that reminder's earlier notification.
        manager.notify(id, builder.build());
    }
}
