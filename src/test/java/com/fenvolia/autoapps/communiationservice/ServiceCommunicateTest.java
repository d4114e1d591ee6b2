/*
 * Checks that the intent service turns a class name and a JSON payload from intent extras into a
 * generic action and runs it. It also checks that the permission helper posts one notification per
 * missing permission. RecordingAction appends its word to a static list, so the test can see which
 * requests actually ran. The second test follows a notification tap twice. The first time, a blank
 * activity requests the permission and a flag is stored. The second time, no rationale is shown
 * and the app's detail settings open.
 */
package com.fenvolia.autoapps.communiationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fenvolia.common.GenericActionRequestPermissions;
import com.fenvolia.common.PrefStorage;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.reactive.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceCommunicateTest {
    /**
     * Static so the test can read what instances created inside the service recorded; the first
     * test clears it before use.
     */
    static final List<String> executed = new ArrayList<>();

    public static class RecordingAction extends GenericAction {
        /**
         * Filled from the JSON key "word", as the hello case shows.
         */
        String word;

        @Override
        public void execute(Context context) {
            executed.add(word);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void handle(Intent intent) {
        // Calls onHandleIntent directly on the test thread, so the work is done by the time handle
        // returns.
        Robolectric.buildService(ServiceCommunicate.class).create().get().onHandleIntent(intent);
    }

    private Intent communication(String type, String data) {
        return new Intent().putExtra("com.example.autoapps.EXTRA_DATA_TYPE", type).putExtra("com.example.autoapps.EXTRA_DATA", data);
    }

    @Test
    public void runsTheActionAndDropsMalformedOrMissingData() {
        executed.clear();
        handle(communication(RecordingAction.class.getName(), "{\"word\":\"hello\"}"));
        handle(communication(RecordingAction.class.getName(), "{not json"));
        handle(communication("no.such.Action", "{}"));
        handle(null);
        // Only the well-formed request ran. Malformed JSON, an unknown class name and a null
        // intent are each dropped without throwing.
        assertEquals(List.of("hello"), executed);
    }

    @Test
    public void permissionNotificationRequestsInABlankActivityThenOpensSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // When the permission is granted the check returns true and no notification is posted, so
        // the count below comes only from the denied call.
        assertTrue(GenericActionRequestPermissions.checkPermissionNotifyIfNot(Manifest.permission.CAMERA));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(GenericActionRequestPermissions.checkPermissionNotifyIfNot(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // One notification per missing permission: CAMERA is denied and RECORD_AUDIO was never
        // granted.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // The tag is a fixed prefix plus the permission name, and the id is 0.
        Notification camera = shadowOf(manager).getNotification("GenericActionRequestPermissionsandroid.permission.CAMERA", 0);
        assertEquals("Need Camera permission", shadowOf(camera).getContentTitle().toString());
        assertEquals("Permissions Needed", camera.getChannelId());

        // Tapping the notification runs the action through ServiceCommunicate.
        Intent tapped = shadowOf(camera.contentIntent).getSavedIntent();
        handle(tapped);
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // After the first request, a preference keyed by the permission name is set to true.
        assertTrue(PrefStorage.getBoolean(app, "peramsmds:android.permission.CAMERA", false));

        // Asked before and no rationale to show: permanently denied, so the app's settings open.
        handle(tapped);
        // This time the blank activity opens the app's detail settings instead of requesting
        // again.
        BlankActivity second = Robolectric.buildActivity(BlankActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
