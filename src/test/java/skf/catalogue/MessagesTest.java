/*
 * Robolectric tests for PTPService, which fetches messages from a local MessageServer, and for
 * Splash, which picks one stored message to show. The server serves a temporary folder laid out as
 * language/record id, where each message directory holds message.properties and home.html. message
 * and drop edit that folder between updates, and service() starts the service aimed at a new
 * server. recorded reads the rows that updates write to the database, and await polls the service
 * until a condition holds. The Splash tests either fill the database through updates or insert
 * rows directly with record.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static skf.catalogue.CatalogueTest.open;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.garvonex.Database.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import messageserver.MessageServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 9 and 10: message updates from the message server, and the message on Splash. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * JUnit gives each test a fresh empty folder, so no messages carry over from one test to the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MessageServer server;

    private static String day(int fromToday) {
        // Dates use dd/MM/yyyy, offset from now in whole days: day(-1) is yesterday and day(1) is
        // tomorrow. Stored dates are compared as these same strings.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** A message on the server: its language, record id, message id, version and dates. */
    private void message(int language, int id, int version, String start, String end) throws Exception {
        // The message id is the record id plus 1000, so record 101 carries id 1101, which recorded
        // shows as its third field. A null start or end date leaves that key out of the file, and
        // the row then stores null.
        File dir = new File(folder.getRoot(), language + "/" + id);
        dir.mkdirs();
        Files.writeString(new File(dir, "message.properties").toPath(), "MessageID=" + (id + 1000) + "\nVersion=" + version
                + (start == null ? "" : "\nStartDate=" + start) + (end == null ? "" : "\nExpirationDate=" + end) + "\n");
        Files.writeString(new File(dir, "home.html").toPath(), "<p>Message " + id + "</p>");
    }

    /**
     * File.delete removes only empty directories, so both files are deleted before their
     * directory.
     */
    private void drop(int language, int id) {
        File dir = new File(folder.getRoot(), language + "/" + id);
        new File(dir, "home.html").delete();
        new File(dir, "message.properties").delete();
        dir.delete();
    }

    /** PTPService as Android creates it, pointed at the replacement server. */
    private PTPService service(boolean online) throws Exception {
        // Port 0 makes the server bind a free port, and server.url() reports that port.
        server = new MessageServer(folder.getRoot(), 0);
        if (!online) {
            // A null active network makes the service start out offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        ServiceController<PTPService> controller = Robolectric.buildService(PTPService.class);
        // The URL is set on the instance before create(), so the update started at creation
        // already goes to the local server.
        controller.get().serviceURL = server.url();
        return controller.create().startCommand(0, 1).get();
    }

    @After
    public void stopServer() {
        // server stays null in the tests that only insert rows with record.
        if (server != null) server.stop();
    }

    /** The recorded messages as "RecordId language start end", and the version of language 1. */
    private List<String> recorded() {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        // A row reads, for example, "102 1 1102 <start> <end>", and getString on a NULL column
        // gives null, which prints as "null".
        try (Cursor c = db.rawQuery("select RecordId, LngId, MessageId, StartDate, EndDate from Language_Message order by RecordId", null)) {
            while (c.moveToNext()) rows.add(c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getString(4));
        }
        // The language 1 version is added as the last entry, so the entry count is the number of
        // messages plus one.
        try (Cursor c = db.rawQuery("select Version from App_Version where LngId = 1", null)) {
            c.moveToFirst();
            rows.add("version " + c.getInt(0));
        }
        db.close();
        return rows;
    }

    /** Pokes the service (as its timer or the network does) until done. */
    private void await(Runnable poke, BooleanSupplier done) throws InterruptedException {
        // Up to 100 pokes 100 ms apart, about 10 seconds in all. The final assertion turns a
        // timeout into a test failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            poke.run();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private File page(int id) {
        // Each message's page is unpacked into a directory named after its record id.
        return new File(app.getFilesDir(), id + "/home.html");
    }

    private Splash laterLaunch() {
        // Marking the first run as done sends Splash down its later-launch path.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("my_first_time", false).commit();
        return open(Splash.class, new Intent(app, Splash.class));
    }

    @Test
    public void updateDownloadsTheMessagesAndSplashShowsOne() throws Exception {
        message(1, 101, 1, null, null);
        message(1, 102, 2, day(-1), day(1));
        message(2, 201, 7, null, null);
        PTPService service = service(true);
        // Three entries means both language 1 messages plus the version row.
        await(service::TryUpdate, () -> page(101).exists() && page(102).exists() && recorded().size() == 3);
        // Only language 1 messages are recorded, and the language 2 message is never fetched.
        assertEquals(List.of("101 1 1101 null null", "102 1 1102 " + day(-1) + " " + day(1), "version 2"), recorded());
        assertEquals("<p>Message 102</p>", Files.readString(page(102).toPath()));
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(app.getFilesDir(), "101.zip").exists());
        assertFalse(server.requests.contains("GET /Messages/201.zip"));

        Splash splash = laterLaunch();
        String url = shadowOf((WebView) splash.findViewById(R.id.splash)).getLastLoadedUrl();
        // Either valid message may be chosen, so the pattern accepts 101 or 102.
        assertTrue(url, url.matches("file://" + app.getFilesDir() + "/10[12]/home.html"));
        View skip = splash.findViewById(R.id.btnSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // While a message is showing, Splash starts nothing until the skip button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        skip.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("languageChecked", true));
    }

    @Test
    public void updatesFetchOnlyNewMessagesAndDropObsoleteOnesAndAnEmptyServerWipesThem() throws Exception {
        message(1, 101, 1, null, null);
        message(1, 102, 2, null, day(3));
        // started offline: the network change brings the update
        PTPService service = service(false);
        // The network comes up only after the service has started, so the update must come from
        // the connectivity broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // sent again on each pass, as the network does: the one wake-up of a broadcast may reach another waiting thread
        await(() -> {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            CatalogueTest.idle();
        }, () -> service.updateStarted && recorded().size() == 3);
        assertEquals(3, recorded().size());

        // the service's thread now waits for its 12-hour timer, so each update below runs here alone

        drop(1, 101);
        message(1, 103, 3, day(-2), null);
        // update() runs on the test thread. 101 is gone from the server and 103 is new, so 101's
        // row and directory go, 103 is fetched, and 102 is kept without being fetched again.
        service.update();
        assertEquals(List.of("102 1 1102 null " + day(3), "103 1 1103 " + day(-2) + " null", "version 3"), recorded());
        assertFalse(new File(app.getFilesDir(), "101").exists());
        assertTrue(page(103).exists());
        assertEquals(1, server.requests.stream().filter("GET /Messages/102.zip"::equals).count());

        // not newer: nothing is asked for beyond the version
        int asked = server.requests.size();
        service.update();
        // With an unchanged version, the only request is the version check itself.
        assertEquals(asked + 1, server.requests.size());

        // With the server down, the update fails and the stored rows and pages are kept.
        server.stop();
        service.update();
        assertEquals(3, recorded().size());
        assertTrue(page(103).exists());

        // a newer version whose message list fails keeps the stored messages too
        HttpServer listFails = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        listFails.createContext("/", exchange -> {
            byte[] version = "{\"VersionNumber\":4}".getBytes();
            // Version 4 is newer than the stored 3, but every other path answers 500. A length of
            // -1 sends no body.
            boolean asksVersion = exchange.getRequestURI().getPath().equals("/Service/GetAppVersion");
            exchange.sendResponseHeaders(asksVersion ? 200 : 500, asksVersion ? version.length : -1);
            if (asksVersion) exchange.getResponseBody().write(version);
            exchange.close();
        });
        listFails.start();
        service.serviceURL = "http://127.0.0.1:" + listFails.getAddress().getPort();
        service.update();
        listFails.stop(0);
        assertEquals(3, recorded().size());
        assertTrue(page(103).exists());

        // A new server gets a new port, so the service URL has to be set again.
        server = new MessageServer(folder.getRoot(), 0);
        service.serviceURL = server.url();
        drop(1, 102);
        drop(1, 103);
        service.update();
        // An empty server leaves version 0, no rows and an empty files directory.
        assertEquals(List.of("version 0"), recorded());
        assertEquals(0, app.getFilesDir().list().length);
    }

    private void record(int id, int language, String start, String end) {
        // Inserts a row directly, without a page file, to test Splash's choice apart from any
        // update.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("RecordId", id);
        row.put("LngId", language);
        row.put("StartDate", start);
        row.put("EndDate", end);
        db.insert("Language_Message", null, row);
        db.close();
    }

    @Test
    public void aSplashLeftBeforeItsTimeEndsStartsNothing() throws Exception {
        record(1, 1, null, null);
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("my_first_time", false).commit();
        // Splash is left before its delay ends, and the 5.5-second sleep gives any pending start
        // time to fire.
        Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class)).setup().pause().stop();
        Thread.sleep(5500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashShowsOnlyMessagesOfTheLanguageWhoseDatesHold() {
        // None of these qualify: 1 ended yesterday, 2 starts tomorrow, 3 has expired, and 4
        // belongs to language 2. With nothing to show, skip stays hidden and Main starts at once.
        record(1, 1, day(-3), day(-1));
        record(2, 1, day(1), null);
        record(3, 1, null, day(-1));
        record(4, 2, null, null);
        Splash splash = laterLaunch();
        assertEquals(View.GONE, splash.findViewById(R.id.btnSkip).getVisibility());
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Started yesterday with no end, record 5 is the only valid language 1 message.
        record(5, 1, day(-1), null);
        splash = laterLaunch();
        assertEquals("file://" + app.getFilesDir() + "/5/home.html", shadowOf((WebView) splash.findViewById(R.id.splash)).getLastLoadedUrl());
        record(6, 1, null, day(1));
        record(7, 1, day(-1), day(1));
        // Once the language is switched to 2, record 4 is its only message, even though records 6
        // and 7 are valid for language 1.
        app.getSharedPreferences("Language", 0).edit().putInt("lng", 2).commit();
        splash = laterLaunch();
        assertEquals("file://" + app.getFilesDir() + "/4/home.html", shadowOf((WebView) splash.findViewById(R.id.splash)).getLastLoadedUrl());
    }
}
