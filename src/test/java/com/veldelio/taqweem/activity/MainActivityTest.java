/*
 * Runs MainActivity with Joda's clock fixed and the intro flag cleared, then reads the laid-out
 * rows of the events list. The list has a header at position 0 and a footer after the events, so
 * adapter counts subtract two and event i is child i + 1. Tests cover the header and highlight,
 * the empty list left by bad data, the details sheet a tap opens with its copy and share buttons,
 * the year chooser and its push tag, and app sharing.
 */
package com.veldelio.taqweem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;
import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.TaqweemParser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void startAsReturningUser() {
        // 2026-12-15 lies in 1448, the bundled data's current year.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 15, 10, 0).getMillis());
        start();
    }

    @After
    public void resetClock() {
        // Puts Joda back on the system clock so the fixed time does not leak into later tests in
        // the same process.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Starts MainActivity as a user who has seen the intro, and lays out its list. */
    void start() {
        // False for this key marks the intro as seen, so MainActivity opens straight onto the
        // list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AppFirstStart-v18", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list_events);
        // Exact width and unspecified height, so rows measure at their full natural height before
        // layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        // A 10000-pixel height makes every row a child, since ListView only creates views for rows
        // that fit.
        list.layout(0, 0, 1080, 10000);
        // Runs anything the activity posted during setup before tests read the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the event at index i, below the header. */
    private View row(int i) {
        return list.getChildAt(i + 1);
    }

    /** Taps the middle of a view of the list as a finger would. */
    private void tap(View view) {
        // The vertical midpoint in the list's coordinates; x of 10 lies just inside the left edge.
        float y = (view.getTop() + view.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up follows the down by 10 ms, far short of a long press, so the list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Advancing a second lets the delayed tap and click callbacks the list posts actually run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCurrentYearWithTheNextEventHighlighted() {
        assertEquals("تقويم عام ١٤٤٨ هـ", ((TextView) list.getChildAt(0)).getText().toString());
        // The adapter holds 11 positions: the header, 9 events and the footer.
        assertEquals(9, list.getAdapter().getCount() - 2);
        assertEquals("رأس السنة الهجرية", text(row(0), R.id.event_title));
        // Dates show in Eastern Arabic digits with spaced dashes, and event_day puts the day text
        // before the Hijri date.
        assertEquals("الثلاثاء ١٤٤٨ - ٠١ - ٠١", text(row(0), R.id.event_day));
        assertEquals("٢٠٢٦ - ٠٦ - ١٦", text(row(0), R.id.event_dateM));
        // Past events hide the days-left box; the first event after today is the one highlighted.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.container_daysleft).getVisibility());
        assertNull(row(2).getBackground());
        assertNotNull(row(3).getBackground());
        // Rows 3 and 4 are 21 and 39 days away, but only row 3 has a background: the highlight
        // goes to the nearest future event alone.
        assertEquals("٢١ يوم", text(row(3), R.id.event_daysleft));
        assertNull(row(4).getBackground());
        assertEquals("٣٩ يوم", text(row(4), R.id.event_daysleft));
    }

    @Test
    public void highlightsNothingWhenTodayIsOutsideTheYear() {
        // Moves the clock past the shown year's events, so no event is upcoming and no row gets a
        // background.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 6, 1, 10, 0).getMillis());
        start();
        for (int i = 0; i < 9; i++) {
            assertNull(row(i).getBackground());
        }
    }

    @Test
    public void unparsableStoredDataShowsAnEmptyList() {
        // Overwrites the stored data file with text that is not JSON; the restarted activity lists
        // no events but keeps the header and footer.
        TaqweemParser.updateTaqweem(activity, "not json");
        start();
        assertEquals(0, list.getAdapter().getCount() - 2);
    }

    @Test
    public void eventSheetCopiesAndSharesTheTappedEvent() {
        // The footer is the last child. Tapping it must not open the sheet, while tapping an event
        // row does.
        View footer = list.getChildAt(list.getCount() - 1);
        tap(footer);
        assertNull(activity.findViewById(R.id.event_details_title));
        tap(row(1));
        assertNotNull(activity.findViewById(R.id.event_details_title));

        // Position 2 is the event at index 1, one past the header.
        list.performItemClick(row(1), 2, list.getItemIdAtPosition(2));
        View sheet = activity.getWindow().getDecorView();
        // Copy and share use this text: the title, then the day text with the Hijri date, then the
        // Gregorian date, each date with its own suffix. It uses Western digits, unlike the
        // sheet's display.
        String expected = "يوم عاشوراء\nالخميس 1448-01-10 هـ\n2026-06-25 م";
        assertEquals("يوم عاشوراء", text(sheet, R.id.event_details_title));
        assertEquals("١٤٤٨ - ٠١ - ١٠", text(sheet, R.id.event_details_dateH));

        sheet.findViewById(R.id.event_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ المناسبة", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.event_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void yearChooserReloadsListAndHeader() {
        // OneSignal.tags is static and shared, so clearing it leaves only the tag this test
        // causes.
        OneSignal.tags.clear();
        shadowOf(activity).clickMenuItem(R.id.action_choose);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bundled data has two years, and index 0 is the earlier one.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("عام ١٤٤٧ هـ", chooser.getListView().getAdapter().getItem(0));

        // Choosing index 0 reloads the list and sends that year's id, 0, as the default_year_id
        // tag.
        shadowOf(chooser.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out again because the reload replaced the rows.
        list.layout(0, 0, 1080, 10000);
        assertEquals("تقويم عام ١٤٤٧ هـ", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("٢٠٢٥ - ٠٦ - ٢٦", text(row(0), R.id.event_dateM));
        assertEquals("0", OneSignal.tags.get("default_year_id"));
    }

    @Test
    public void yearChooserIgnoresTheShownYearAndClosesTheSheetFirst() {
        // Opens the sheet first so the test can show that choosing a year closes it.
        list.performItemClick(row(0), 1, list.getItemIdAtPosition(1));
        assertNotNull(activity.findViewById(R.id.event_details_title));
        OneSignal.tags.clear();

        shadowOf(activity).clickMenuItem(R.id.action_choose);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.event_details_title));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the year already shown, so nothing reloads and no tag is sent.
        shadowOf(chooser.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OneSignal.tags.isEmpty());
        assertEquals("تقويم عام ١٤٤٨ هـ", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void sharesTheApp() {
        // The share item starts a chooser that wraps a send intent carrying the app share text.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.intent_app_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
