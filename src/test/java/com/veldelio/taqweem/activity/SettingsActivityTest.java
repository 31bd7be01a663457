/*
 * Drives the settings list through Robolectric and checks the effect on a freshly built
 * MainActivity. The default-year preference chooses the year in the list header, and the
 * Western-digits switch changes how dates print. Setup clears the first-start flag so MainActivity
 * never opens the intro.
 */
package com.veldelio.taqweem.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelio.taqweem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ListView settings;

    @Before
    public void openSettings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AppFirstStart-v18", false).commit();
        // PreferenceActivity lists its preferences in android.R.id.list; item 0 is the default
        // year and item 1 the digits switch.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.list);
    }

    private ListView mainList() {
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_events);
        // A tall layout so the header and the first event row exist as children.
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    @Test
    public void chosenDefaultYearIsTheYearMainOpensOn() {
        shadowOf(settings).performItemClick(0);
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("عام ١٤٤٧ هـ", years.getListView().getAdapter().getItem(0));
        // Picking index 0 stores that entry's value, the earlier year's id, as the default.
        shadowOf(years).clickOnItem(0);
        // ListPreference posts its dismiss to the dialog's window, which Robolectric never attaches.
        years.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("تقويم عام ١٤٤٧ هـ", ((TextView) mainList().getChildAt(0)).getText().toString());
    }

    @Test
    public void englishNumbersShowWesternDigits() {
        shadowOf(settings).performItemClick(1);
        // Child 1 is the first event row, just below the header.
        TextView dateM = mainList().getChildAt(1).findViewById(R.id.event_dateM);
        assertEquals("2026 - 06 - 16", dateM.getText().toString());
    }
}
