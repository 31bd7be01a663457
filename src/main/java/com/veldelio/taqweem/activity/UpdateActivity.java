/*
 * Reads the update address from the default shared preferences, downloads it on a new thread, and
 * posts a success or failure text to the status view on the UI thread. downloadTaqweem reads the
 * whole response into memory, decodes it as UTF-8 and passes the text to
 * TaqweemParser.updateTaqweem, whose boolean becomes the shown result. Any IOException from
 * connecting or reading gives false instead.
 */
package com.veldelio.taqweem.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.TaqweemParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads the data file and stores it through TaqweemParser.updateTaqweem, then shows whether
 * that worked. The new data shows when the events are next loaded.
 */
public class UpdateActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the thread starts, so the runnable posted back always finds it.
     */
    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        mStatusView = findViewById(R.id.update_status);

        // The address is a setting; its default points at the update server on this machine.
        final String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_key_update_url", getString(R.string.update_url));
        // The download runs on a background thread, and only the result is posted back.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        final boolean updated = downloadTaqweem(url);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStatusView.setText(updated ? R.string.update_success : R.string.update_failure);
                            }
                        });
                    }
                }
        ).start();
    }

    private boolean downloadTaqweem(String url) {
        Timber.i("downloading taqweem data from %s", url);
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream; writing only len bytes keeps a short final read
            // from adding stale bytes left in the buffer.
            for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                data.write(buffer, 0, len);
            }
            in.close();
            // Decoding waits until the whole body is read, so a multi-byte UTF-8 character split
            // across two reads stays intact.
            return TaqweemParser.updateTaqweem(this, data.toString("UTF-8"));
        } catch (IOException e) {
            Timber.e(e, "Error downloading taqweem data...");
            return false;
        }
    }
}
