/*
 * Sets up the app once per process: Joda time zone data, debug logging, the local events and
 * notification data, and push messaging through OneSignal. It then tags the device with the events
 * data version stored in preferences. It also holds a routine that copies the bundled events JSON
 * resource into a private internal file in 1024-byte chunks, closing the output on each exit path.
 */
package com.veldelio.taqweem.app;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;
import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.Helper;
import com.veldelio.taqweem.helper.NotificationParser;
import com.veldelio.taqweem.helper.TaqweemParser;
import com.veldelio.taqweem.receiver.TaqweemNotificationOpenedHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

public class TaqweemApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any DateTime is built, so that time zone data loads from app resources.
        JodaTimeAndroid.init(this);
        Timber.plant(new Timber.DebugTree());
        // Both parsers prepare their data before any screen reads it. NotificationParser makes
        // sure its file exists, so a later read finds an empty file instead of failing to open
        // one.
        TaqweemParser.initialize(getBaseContext());
        NotificationParser.initialize(getBaseContext());
        OneSignal.Builder builder = OneSignal.startInit(this);
        // Opened notifications go to the custom handler. Notifications that arrive while the app
        // is in front are still shown as system notifications, and the device is unsubscribed when
        // the user turns notifications off.
        builder.setNotificationOpenedHandler(new TaqweemNotificationOpenedHandler(this)).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
        // Sent after init, so the tag goes through the started SDK. The value is the stored
        // version number turned into a string.
        OneSignal.sendTag("taqweem_version", String.valueOf(TaqweemParser.getTaqweemVersionFromPrefs(this)));
    }

    private void writeFileToInternalStorage() {
        Timber.i("writing json file to Internal Storage");
        FileOutputStream outputStream = null;
        try {
            try {
                InputStream inputStream = getResources().openRawResource(R.raw.taqweem_data);
                getBaseContext().getFileStreamPath(Helper.TAQWEEM_DATA_FILE_NAME);
                // MODE_PRIVATE replaces any existing file contents.
                outputStream = openFileOutput(Helper.TAQWEEM_DATA_FILE_NAME, Context.MODE_PRIVATE);
                // On success the stream is closed here. Each catch below repeats the close, so a
                // failed copy does not leave the file open.
                copyFile(outputStream, inputStream);
                Timber.i("json file is written to Internal Storage Successfully!");
                if (outputStream != null) {
                    try {
                        Timber.i("Trying to close the file stream...");
                        outputStream.close();
                    } catch (IOException ioe) {
                        Timber.i("IOException while trying to close the file stream...");
                        ioe.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Timber.e(e, "Error writing json file to Internal Storage...");
                if (outputStream != null) {
                    try {
                        Timber.i("Trying to close the file stream...");
                        outputStream.close();
                    } catch (IOException ioe) {
                        Timber.i("IOException while trying to close the file stream...");
                        ioe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Error writing json file to Internal Storage...");
                e.printStackTrace();
                if (outputStream != null) {
                    try {
                        Timber.i("Trying to close the file stream...");
                        outputStream.close();
                    } catch (IOException ioe) {
                        Timber.i("IOException while trying to close the file stream...");
                        ioe.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            // Anything the inner catches do not handle still closes the stream and is rethrown
            // unchanged.
            if (outputStream != null) {
                try {
                    Timber.i("Trying to close the file stream...");
                    outputStream.close();
                } catch (IOException ioe) {
                    Timber.i("IOException while trying to close the file stream...");
                    ioe.printStackTrace();
                }
            }
            throw th;
        }
    }

    protected void copyFile(OutputStream output, InputStream input) throws IOException {
        // Copies until read reports no bytes. For example, a 2500-byte resource is written as
        // 1024, 1024 and 452 bytes, then read returns -1 and the method returns. Neither stream is
        // closed here, so the caller owns both.
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead > 0) {
                output.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load.
        MultiDex.install(this);
    }
}
