package cos.mos.youtubeplayer.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 0xc110;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NotificationAlarmReceiver","received");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.reminder_notification));
        builder.setDefaults(5);
        Intent playListActivityIntent = new Intent(context, TopLevelActivity.class);
        playListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, playListActivityIntent,0);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
