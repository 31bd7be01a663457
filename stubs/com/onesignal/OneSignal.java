// Stand-in for the OneSignal push SDK, which can't run here (see README). It keeps the opened
// handler that init registers and the tags sent, so that the app's calls run and can be checked.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** The handler that the last Builder.init registered; the push service calls it when a push is opened. */
    public static NotificationOpenedHandler notificationOpenedHandler;
    /** The tags sent so far, by key. */
    public static final Map<String, String> tags = new HashMap<>();

    /**
     * The context is ignored here; the real SDK keeps it for init.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Ignored here, unlike the real SDK, where it sets how pushes show in the foreground.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            notificationOpenedHandler = handler;
        }
    }
}
