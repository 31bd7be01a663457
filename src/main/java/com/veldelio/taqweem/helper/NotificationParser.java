/*
 * Keeps received notifications as a JSON array in a private file, newest first, and turns it into
 * Notification objects for the screens. Every read goes through
 * getNotificationDataFromInternalStorage, which parses the whole file and caches the result in a
 * static field. Every change reads the array, builds a new one and rewrites the file in full.
 * initialize should run first so the file exists before the first read. Positions used for lookup
 * and for marking as read are indexes into that stored order.
 */
package com.veldelio.taqweem.helper;

import android.content.Context;

import com.veldelio.taqweem.model.Notification;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NotificationParser {
    public static final String NOTIFICATION_DATA_FILE_NAME = "notifications_data";
    /**
     * Holds the last array that parsed successfully. It stays null until a non-empty file parses,
     * and it is returned unchanged when a later read is empty or fails.
     */
    private static JSONArray mRawData;

    public static void initialize(Context context) {
        File file = context.getFileStreamPath(NOTIFICATION_DATA_FILE_NAME);
        // Creates an empty file only when none exists, so saved notifications are kept.
        if (!file.exists()) {
            Timber.i("notifications_data does not exist. Creating a new one...");
            try {
                file.createNewFile();
            } catch (IOException e) {
                Timber.e("Error creating notifications_data file.");
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<Notification> getNotificationList(Context context) {
        ArrayList<Notification> notifications = new ArrayList<>();
        JSONArray rawData = getNotificationDataFromInternalStorage(context);
        if (rawData == null) {
            return notifications;
        }
        try {
            // A JSONException stops the loop, and the notifications built before it are still
            // returned.
            for (int i = 0; i < rawData.length(); i++) {
                Notification notification = new Notification(rawData.getJSONObject(i));
                notifications.add(notification);
            }
        } catch (JSONException e) {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        return notifications;
    }

    public static Notification getNotification(Context context, int position) {
        Notification notification = null;
        JSONArray rawData = getNotificationDataFromInternalStorage(context);
        // Null means no data has been parsed yet, so there is no notification to return.
        if (rawData == null) {
            return null;
        }
        try {
            // A position outside the array throws JSONException, which is logged and leaves the
            // result null.
            notification = new Notification(rawData.getJSONObject(position));
        } catch (JSONException e) {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        return notification;
    }

    public static JSONArray getNotificationDataFromInternalStorage(Context context) {
        File notificationFile = context.getFileStreamPath(NOTIFICATION_DATA_FILE_NAME);
        try {
            FileInputStream fis = new FileInputStream(notificationFile);
            // The buffer is sized from available(), and the file is read in a single call.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String jsonString = new String(buffer, "utf-8");
            // An empty file, such as the one initialize creates, is not parsed, so the cached
            // value is returned instead.
            if (!jsonString.isEmpty()) {
                Timber.i("jsonString of Notification Data is not null= (%1$s)", jsonString);
                mRawData = new JSONArray(jsonString);
            }
        } catch (IOException e) {
            Timber.e("IOException !");
            e.printStackTrace();
        } catch (JSONException e) {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        return mRawData;
    }

    public static void addNotification(Context context, JSONObject notification) {
        JSONArray notificationData = getNotificationDataFromInternalStorage(context);
        JSONArray newNotificationData = new JSONArray();
        // The new notification goes in first and the stored ones follow, so index 0 is the newest
        // and each older entry moves up one position.
        newNotificationData.put(notification);
        if (notificationData != null) {
            try {
                for (int i = 0; i < notificationData.length(); i++) {
                    newNotificationData.put(notificationData.getJSONObject(i));
                }
            } catch (JSONException e) {
                Timber.e("Json Exception: error while rearranging the  JSONArray.");
                e.printStackTrace();
            }
        }
        saveNotificationDataToInternalStorage(context, newNotificationData);
    }

    public static void saveNotificationDataToInternalStorage(Context context, JSONArray jsonArray) {
        Timber.i("updating notification data...");
        File file = context.getFileStreamPath(NOTIFICATION_DATA_FILE_NAME);
        try {
            // FileWriter without append replaces the whole file with the new array text.
            Writer writer = new BufferedWriter(new FileWriter(file));
            writer.write(jsonArray.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            Timber.i("Unable to update notification data file...");
        }
    }

    public static void markNotificationAsRead(Context context, int position) {
        JSONArray jsonArray = getNotificationDataFromInternalStorage(context);
        JSONArray newJsonArray = new JSONArray();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notificationJson = jsonArray.getJSONObject(i);
                    // Only the entry at position is rebuilt through Notification with its read
                    // flag set. The others are copied as they are, and a position out of range
                    // marks nothing.
                    if (i == position) {
                        Notification notification = new Notification(notificationJson);
                        notification.setRead(true);
                        notificationJson = notification.toJSON();
                    }
                    newJsonArray.put(notificationJson);
                }
            } catch (JSONException e) {
                Timber.e("Json Exception: error while rearranging the  JSONArray.");
                e.printStackTrace();
            }
        }
        // Runs even when nothing was read, in which case an empty array is written.
        saveNotificationDataToInternalStorage(context, newJsonArray);
    }
}
