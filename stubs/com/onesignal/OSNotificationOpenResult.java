// Stand-in for the OneSignal push SDK (see OneSignal.java): what an opened push hands the handler.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
