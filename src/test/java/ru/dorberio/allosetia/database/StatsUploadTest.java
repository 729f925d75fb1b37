/*
 * Tests the upload of usage statistics. One test records a launch, a viewed organisation and a
 * search, triggers checkAndLoadToServer and waits until the counters are cleared and the last
 * update time is set. The others post malformed forms straight to stat.example and expect 400, and
 * run the send task against a local server that answers 303 with no body to check that it returns
 * null.
 */
package ru.dorberio.allosetia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.FreshStart;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {

    private Application app;

    @Before
    public void emptyStorageAndServer() throws Exception {
        FreshStart.singletons();
        app = RuntimeEnvironment.getApplication();
        // Each test needs stat.example to answer, which this server provides.
        StubServer.start();
    }

    @Test
    public void aWeekOldUsageIsSentAndItsCountersCleared() throws Exception {
        UserDataSource user = new UserDataSource(UserDataDBHelper.getInstance(app));
        user.addInstallationDate(app);
        user.addDeviceId(app);
        user.updateLaunches("numLaunches");
        user.addOrganizationViewed(579);
        user.addSearchQuery("Аптека", 0);
        // The all-zero timestamp is the value before any upload; the last assertion checks that it
        // has changed.
        assertEquals("0000-00-00 00:00:00", user.getLastUpdate());

        user.checkAndLoadToServer();
        // Up to 10 s of real time in 50 ms steps: sleeping lets the send work off the main thread,
        // and idling the main looper runs whatever it posts back.
        for (long end = System.currentTimeMillis() + 10000; user.getOrganizationsViewed().size() > 0
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, user.getOrganizationsViewed().size());
        assertEquals("0", user.getViews().get("numLaunches"));
        assertNotEquals("0000-00-00 00:00:00", user.getLastUpdate());
    }

    @Test
    public void aBodyThatIsNotTheUsageJsonIsRefused() throws Exception {
        // A key that is not JSON, a JSON key holding only an empty user object, and a form without
        // the key field are each rejected.
        assertEquals(400, post("key=%7Bnot+json"));
        assertEquals(400, post("key=%7B%22user%22%3A%7B%7D%7D"));
        assertEquals(400, post("other=1"));
    }

    @Test
    public void aFailedSendWithoutAMessageEndsWithNoStatus() throws Exception {
        // Port 0 asks the system for a free port; the handler sends 303 with length -1, meaning no
        // response body.
        HttpServer seeOther = HttpServer.create(new InetSocketAddress(InetAddress.getByName("stat.example"), 0), 0);
        seeOther.createContext("/", exchange -> { exchange.sendResponseHeaders(303, -1); exchange.close(); });
        seeOther.start();
        try {
            String server = "http://stat.example:" + seeOther.getAddress().getPort() + "/index.php";
            // doInBackground is called directly on the test thread, so no executor or looper takes
            // part.
            assertNull(new UserDataSourceSendTask(server, new UserDataSource(UserDataDBHelper.getInstance(app))).doInBackground());
        } finally {
            seeOther.stop(0);
        }
    }

    /**
     * Posts a URL-encoded form to the stat endpoint and returns only the HTTP status, closing the
     * body stream before the response is read.
     */
    private static int post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://stat.example/index.php").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }
}
