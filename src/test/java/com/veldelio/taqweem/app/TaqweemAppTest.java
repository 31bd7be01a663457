/*
 * Checks what the Application has already done at startup, before the test body runs. It copies
 * the bundled raw data into the files directory, records its version and current year id, and
 * creates the notifications file. It also registers the OneSignal open handler and tags the data
 * version. A second test shows that TaqweemParser.initialize skips the copy when the stored
 * version is higher and copies again when it is lower.
 */
package com.veldelio.taqweem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;
import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.Helper;
import com.veldelio.taqweem.helper.TaqweemParser;
import com.veldelio.taqweem.receiver.TaqweemNotificationOpenedHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaqweemAppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final File data = app.getFileStreamPath(Helper.TAQWEEM_DATA_FILE_NAME);
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(Helper.PREF_NAME, 0);

    private String bundled() throws IOException {
        // The raw resource the app copies, read as UTF-8 text to compare with the stored file.
        try (InputStream in = app.getResources().openRawResource(R.raw.taqweem_data)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void firstStartCopiesTheDataAndStartsPush() throws IOException {
        assertTrue(app instanceof TaqweemApp);
        assertEquals(bundled(), Files.readString(data.toPath()));
        assertEquals(1, prefs.getInt(Helper.PREF_KEY_TAQWEEM_VERSION, 0));
        assertEquals(1, prefs.getInt(Helper.PREF_KEY_TAQWEEM_CURRENT_YEAR_ID, 0));
        assertTrue(app.getFileStreamPath("notifications_data").exists());
        // Only checks that Joda can resolve this zone id.
        assertEquals("Asia/Riyadh", DateTimeZone.forID("Asia/Riyadh").getID());
        assertTrue(OneSignal.notificationOpenedHandler instanceof TaqweemNotificationOpenedHandler);
        assertEquals("1", OneSignal.tags.get("taqweem_version"));
    }

    @Test
    public void laterStartsCopyOnlyANewerBundle() throws IOException {
        // Stored version 5 is above the bundle's 1, so initialize must leave this file untouched.
        Files.writeString(data.toPath(), "{\"version\": 5}");
        prefs.edit().putInt(Helper.PREF_KEY_TAQWEEM_VERSION, 5).commit();
        TaqweemParser.initialize(app);
        assertEquals("{\"version\": 5}", Files.readString(data.toPath()));

        // Version 0 is below the bundle's, so the next initialize overwrites the file and records
        // 1.
        prefs.edit().putInt(Helper.PREF_KEY_TAQWEEM_VERSION, 0).commit();
        TaqweemParser.initialize(app);
        assertEquals(bundled(), Files.readString(data.toPath()));
        assertEquals(1, prefs.getInt(Helper.PREF_KEY_TAQWEEM_VERSION, 0));
    }
}
