/*
 * Runs UpdateActivity against a local HTTP server. One test serves a newer data file and checks
 * three things: it is stored byte for byte, its version is recorded, and a third year is offered.
 * The other points at a port where nothing listens and checks the failure text and the unchanged
 * data. update writes the address into the preference UpdateActivity reads, then polls the status
 * view until it leaves the in-progress text.
 */
package com.veldelio.taqweem.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldelio.taqweem.R;
import com.veldelio.taqweem.helper.TaqweemParser;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The stored data file, compared before and after each update.
     */
    private final Path stored = app.getFileStreamPath("taqweem_events_data").toPath();

    /** Opens UpdateActivity on the given address and waits, at most five seconds, for its result. */
    private String update(String url) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_update_url", url).commit();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.update_status);
        // Stops as soon as the text changes, or after 50 rounds of 100 ms; a status still in
        // progress after five seconds is returned as it is.
        for (int i = 0; i < 50 && status.getText().toString().equals(app.getString(R.string.update_in_progress)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test
    public void storesTheServersNewerData() throws Exception {
        byte[] newer = Files.readAllBytes(Path.of("stubs/update-server/taqweem_data.json"));
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/taqweem_data.json", exchange -> {
            // The content length is sent up front, so the client reads exactly the file's bytes.
            exchange.sendResponseHeaders(200, newer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(newer);
            }
        });
        server.start();
        // The bundled data offers two years before the update.
        assertEquals(2, TaqweemParser.getYearTitles(app).length);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/taqweem_data.json";
            assertEquals(app.getString(R.string.update_success), update(url));
        } finally {
            // stop(0) closes at once and runs even when the update assertion fails.
            server.stop(0);
        }
        assertEquals(new String(newer, "UTF-8"), Files.readString(stored));
        assertEquals(2, TaqweemParser.getTaqweemVersionFromPrefs(app));
        assertEquals(3, TaqweemParser.getYearTitles(app).length);
    }

    @Test
    public void unreachableServerLeavesTheDataAlone() throws Exception {
        String before = Files.readString(stored);
        int port;
        // Binding port 0 and then closing the socket leaves a port number with nothing listening,
        // so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals(app.getString(R.string.update_failure), update("http://127.0.0.1:" + port + "/taqweem_data.json"));
        assertEquals(before, Files.readString(stored));
        // The version stays at the bundled 1.
        assertEquals(1, TaqweemParser.getTaqweemVersionFromPrefs(app));
    }
}
