/*
 * Posts a daily reminder notification. schedule arms a repeating alarm aimed at this receiver, and
 * each alarm broadcast makes onReceive build a notification that opens TopLevelActivity when
 * tapped.
 */
package cos.mos.youtubeplayer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.elremex.musicplayer.MusicPlayerApp;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    /**
     * A fixed ID, so each new reminder replaces the previous one instead of adding another.
     */
    public static final int NOTIFICATION_ID = 0xc110;

    /**
     * Sets the daily reminder alarm that this receiver answers; setting it again replaces it.
     */
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent make every call match the same
        // PendingIntent. AlarmManager treats that as the same alarm, which is how a repeat call
        // replaces it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC follows wall-clock time and does not wake the device. The first alarm comes about
        // one day after scheduling and then roughly daily, and the system is free to shift the
        // exact times.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NotificationAlarmReceiver","received");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MusicPlayerApp.channelId);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.reminder_notification));
        builder.setDefaults(5);
        Intent playListActivityIntent = new Intent(context, TopLevelActivity.class);
        // CLEAR_TOP finishes any activities above an existing TopLevelActivity in its task, so the
        // tap lands on that instance.
        playListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, playListActivityIntent,0);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
