/*
 * Robolectric tests of the push notification flow. They feed a push to the OneSignal open handler
 * that the app registered and check three things: the push is stored newest first and the list
 * screen opens; the list screen shows those rows and opens the details screen with the tapped
 * index; and the details button acts on push_type. Marking an entry read is checked as well.
 * NotificationParser keeps a static cache across tests, so it is cleared before each one. This
 * ensures every test sees only what it stored.
 */
package com.veldelio.taqweem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.veldelio.taqweem.activity.MainActivity;
import com.veldelio.taqweem.activity.NotificationActivity;
import com.veldelio.taqweem.activity.NotificationListActivity;
import com.veldelio.taqweem.activity.SettingsActivity;
import com.veldelio.taqweem.activity.UpdateActivity;
import com.veldelio.taqweem.helper.NotificationParser;
import com.veldelio.taqweem.model.Notification;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Robolectric's Application; every parser call uses it, and openPush reads the activities it
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsParse() throws Exception {
        // NotificationParser caches its last parse for the process, and Robolectric keeps it between tests.
        Field cache = NotificationParser.class.getDeclaredField("mRawData");
        cache.setAccessible(true);
        // The field is static, hence the null receiver. Clearing it means no parse left by an
        // earlier test is reused.
        cache.set(null, null);
    }

    /** Opens a push as the push service would, through the handler that TaqweemApp registered. */
    private Intent openPush(JSONObject data) {
        // Fills the payload's additional data and marks the action as a plain open, the shape the
        // handler gets when a user taps a push.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        // Calls the handler directly; the activity it starts is recorded by the shadow application
        // and read back below.
        OneSignal.notificationOpenedHandler.notificationOpened(result);
        return shadowOf(app).getNextStartedActivity();
    }

    private static JSONObject push(String type, String title) throws JSONException {
        // Each field derives from the title so assertions can tell pushes apart. long_message is
        // a, two backslashes, b, which tapAction expects to show with a single backslash.
        return new JSONObject().put("push_type", type).put("title", title).put("message", title + " message")
                .put("long_title", title + " long").put("long_message", "a\\\\b").put("action_text", "open")
                .put("action_link", "https://example.org/" + title);
    }

    @Test
    public void openedPushIsStoredFirstAndOpensTheList() throws JSONException {
        // Nothing is stored yet, so index 0 gives null; this also shows the cache reset worked.
        assertNull(NotificationParser.getNotification(app, 0));
        assertEquals(NotificationListActivity.class.getName(), openPush(push("link", "first")).getComponent().getClassName());
        openPush(push("link", "second"));
        // A push with no data still opens the list, and the count of two below shows it is not
        // stored.
        Intent list = openPush(null);
        assertEquals(NotificationListActivity.class.getName(), list.getComponent().getClassName());

        List<Notification> stored = NotificationParser.getNotificationList(app);
        assertEquals(2, stored.size());
        // Index 0 is the newest: "second" was opened last and comes back first.
        assertEquals("second", stored.get(0).getTitle());
        assertEquals("first", stored.get(1).getTitle());
    }

    @Test
    public void listShowsNewestFirstAndOpensTheTappedOne() throws JSONException {
        // An empty store still gives an adapter, with zero rows.
        ListView empty = Robolectric.buildActivity(NotificationListActivity.class).setup().get().findViewById(R.id.list_notifications);
        assertEquals(0, empty.getAdapter().getCount());

        openPush(push("link", "first"));
        openPush(push("link", "second"));
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_notifications);
        // A tall layout turns both rows into child views; getChildAt only returns rows that have
        // been laid out.
        list.layout(0, 0, 1080, 10000);
        assertEquals("second", ((TextView) list.getChildAt(0).findViewById(R.id.push_title)).getText().toString());
        assertEquals("first message", ((TextView) list.getChildAt(1).findViewById(R.id.push_message)).getText().toString());

        // Taps the older row. Its position, 1, is the id passed to the details screen, so ids
        // follow newest-first order.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("notification_id", -1));

        // Up goes to MainActivity with CLEAR_TOP, which reuses a main screen already in the task
        // instead of stacking a new one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Shows the stored notification of the given push type and taps its button. */
    private Intent tapAction(String type) throws JSONException {
        // The new push becomes index 0 as the newest, so opening id 0 always shows the push just
        // added, even after earlier calls.
        NotificationParser.addNotification(app, push(type, type));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("notification_id", 0)).setup().get();
        assertEquals(type + " long", ((TextView) activity.findViewById(R.id.tv_notification_title)).getText().toString());
        // The stored message has two backslashes and the shown one has one.
        assertEquals("a\\b", ((TextView) activity.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals("open", ((TextView) activity.findViewById(R.id.btn_action_link)).getText().toString());
        activity.findViewById(R.id.btn_action_link).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsButtonFollowsThePushType() throws JSONException {
        // push_type picks the button's target: update_taqweem opens UpdateActivity, open_settings
        // opens SettingsActivity, and share_app opens a chooser wrapping the app share text. news
        // views the push's action_link.
        assertEquals(UpdateActivity.class.getName(), tapAction("update_taqweem").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapAction("open_settings").getComponent().getClassName());
        Intent share = tapAction("share_app");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(app.getString(R.string.intent_app_share_text),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Intent link = tapAction("news");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());
    }

    @Test
    public void markAsReadChangesOnlyThatEntry() throws JSONException {
        NotificationParser.addNotification(app, push("link", "first"));
        NotificationParser.addNotification(app, push("link", "second"));
        // Index 1 is "first", the older entry, because index 0 is the newest.
        NotificationParser.markNotificationAsRead(app, 1);

        List<Notification> stored = NotificationParser.getNotificationList(app);
        assertFalse(stored.get(0).isRead());
        assertEquals("second", stored.get(0).getTitle());
        assertTrue(stored.get(1).isRead());
        // Marking read adds a read flag to the stored JSON and leaves every other field exactly as
        // pushed.
        assertEquals(push("link", "first").put("read", true).toString(), stored.get(1).toJSON().toString());
    }
}
