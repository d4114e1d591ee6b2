/*
 * Builds a notification channel, registers it with the system NotificationManager and returns it.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvolia.common.App;

public class NotificationChannelFactory {
    /**
     * Creates (registers) a channel whose id is its name.
     */
    public static NotificationChannel create(String name, String description, int importance) {
        // name serves as both the channel id and its visible name, so two calls with one name
        // target the same channel id.
        NotificationChannel channel = new NotificationChannel(name, name, importance);
        channel.setDescription(description);
        ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return channel;
    }
}
