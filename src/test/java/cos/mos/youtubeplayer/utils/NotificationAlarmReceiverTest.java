/*
 * Schedules the daily reminder and checks that an alarm is pending, then calls onReceive directly,
 * as the alarm would, and expects exactly one notification on the channel with id channel.
 */
package cos.mos.youtubeplayer.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarm is set and the reminder posts its notification on the app's channel. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
    @Test
    public void scheduledReminderPostsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationAlarmReceiver.schedule(app);
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Robolectric only records alarms and never fires them, so the receiver is called by hand
        // with an explicit intent to itself.
        new NotificationAlarmReceiver().onReceive(app, new Intent(app, NotificationAlarmReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("channel", posted.get(0).getChannelId());
    }
}
