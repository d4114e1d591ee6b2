/*
 * Builds a notification through NotificationInfo's fluent setters, posts it, and inspects what the
 * Robolectric notification manager received. The checks cover its channel, the channel list
 * NotificationInfo reports and the saved intent behind its content PendingIntent. Tapping is
 * expected to start ServiceCommunicate with the action's class name and data as extras.
 */
package com.fenvolia.common8;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoapps.R;
import com.fenvolia.autoapps.communiationservice.ServiceCommunicate;
import com.fenvolia.common.GenericActionRequestPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    @Test
    public void postsOnItsChannelAndTappingRunsTheAction() {
        Context context = RuntimeEnvironment.getApplication();
        new NotificationInfo(context).setId("tag").setTitle("Title").setText("Text")
                .setAction(new GenericActionRequestPermissions("android.permission.CAMERA"))
                .setChannelId("Permissions Needed").setPriority(2).setStatusBarIcon(R.drawable.status_bar_icon)
                .setDefaultSound().setVibrationPattern("0,1000,0,2000").setDismissOnTouch(true).notifyAutomaticType();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the tag given to setId, with id 0.
        Notification notification = shadowOf(manager).getNotification("tag", 0);
        assertEquals("Permissions Needed", notification.getChannelId());
        // The channel named in setChannelId is the first entry of the channels NotificationInfo
        // reports.
        assertEquals("Permissions Needed", NotificationInfo.getNotificationChannels().get(0).getId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ServiceCommunicate.class.getName(), tap.getComponent().getClassName());
        assertEquals(GenericActionRequestPermissions.class.getName(), tap.getStringExtra("com.example.autoapps.EXTRA_DATA_TYPE"));
        // The extra holds the action in serialized form, so only a containment check is made on
        // the permission name.
        assertTrue(tap.getStringExtra("com.example.autoapps.EXTRA_DATA").contains("android.permission.CAMERA"));
    }
}
