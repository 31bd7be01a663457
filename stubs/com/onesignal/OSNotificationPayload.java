// Stand-in for the OneSignal push SDK (see OneSignal.java): a push's content; additionalData is
// the sender's own JSON, or null when it sent none.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
