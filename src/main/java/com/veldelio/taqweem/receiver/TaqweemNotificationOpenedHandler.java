/*
 * Handles taps on OneSignal push notifications. It saves any custom payload through
 * NotificationParser using the application context, then brings up the notification list screen.
 */
package com.veldelio.taqweem.receiver;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.veldelio.taqweem.activity.NotificationListActivity;
import com.veldelio.taqweem.helper.NotificationParser;

import org.json.JSONObject;

public class TaqweemNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private Application application;

    public TaqweemNotificationOpenedHandler(Application application) {
        this.application = application;
    }

    // Stores the notification's payload and opens the notification list.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // Without additional data nothing is stored, but the list screen still opens below.
        if (data != null) {
            Log.i("OneSignalExample", "payload data: " + data.toString());

            NotificationParser.addNotification(application, data);
        }

        // A button tap is only logged; the same screen opens for every action type.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }

        // NEW_TASK is required to start an activity from the Application context, and
        // REORDER_TO_FRONT reuses an existing list screen instead of stacking a new one.
        Intent intent = new Intent(application, NotificationListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }
}
