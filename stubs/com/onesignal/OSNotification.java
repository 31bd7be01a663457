// Stand-in for the OneSignal push SDK (see OneSignal.java): a received push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
