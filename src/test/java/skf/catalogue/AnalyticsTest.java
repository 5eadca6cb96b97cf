/*
 * Drives the analytics service against a real App Center that is started afresh before each test.
 * Results are checked by reading the log rows that App Center persists in its SQLite database.
 * newAppCenter clears App Center's static state so each start behaves like a new process. events
 * turns every stored event log into "name {sorted properties}" text. stored and storedStartingWith
 * poll that text, since storing does not finish within the call. Each test calls service methods
 * and compares the stored text with what it expects.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.soltador.analytics.Models.SKFAnalyticsHTTPMethod;
import com.soltador.analytics.SKFAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Job 13: analytics through App Center, checked at App Center's boundary: the events it stored to send. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final SKFAnalytics.Service service = SKFAnalytics.Service.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Forgets the App Center of an earlier test's application, as a new process would. */
    static void newAppCenter() throws Exception {
        // unsetInstance is invoked with a null receiver, so it must be static; it is reached by
        // reflection on each of the three module classes in turn.
        for (Class<?> type : new Class<?>[]{AppCenter.class, Analytics.class, Crashes.class}) {
            Method unset = type.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
        // Setting to null works only on a static field; this drops the context the storage helpers
        // kept from an earlier test's application.
        for (String type : new String[]{"utils.storage.SharedPreferencesManager", "utils.storage.FileManager"}) {
            Field context = Class.forName("com.microsoft.appcenter." + type).getDeclaredField("sContext");
            context.setAccessible(true);
            context.set(null, null);
        }
    }

    /** The events that App Center has stored to send, as "name {property=value, ...}". */
    static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        // If App Center has not created its persistence database yet, nothing has been stored and
        // the list comes back empty.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("com.microsoft.appcenter.persistence");
        if (!file.exists()) return events;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by oid, SQLite's row id, keeps events in the order they were stored, which the
        // lifecycle test's list comparison relies on.
        try (Cursor logs = db.rawQuery("select log from logs order by oid", null)) {
            while (logs.moveToNext()) {
                JSONObject log = new JSONObject(logs.getString(0));
                // The logs table holds more than events; only rows whose type is event become
                // entries.
                if (!log.getString("type").equals("event")) continue;
                // A TreeMap sorts properties by name, so the text does not depend on send order: a
                // log carrying B=2 and then A=1 still prints {A=1, B=2}.
                Map<String, String> properties = new TreeMap<>();
                JSONArray typed = log.optJSONArray("typedProperties");
                // typedProperties may be absent; the null check in the loop condition then leaves
                // the map empty, printed as {}, as in "Opened {}".
                for (int i = 0; typed != null && i < typed.length(); i++) {
                    properties.put(typed.getJSONObject(i).getString("name"), typed.getJSONObject(i).getString("value"));
                }
                events.add(log.getString("name") + " " + properties);
            }
        } finally {
            db.close();
        }
        return events;
    }

    /** Waits up to 10 s for App Center to store the event. */
    static void stored(String event) throws Exception {
        // Polls every 100 ms for at most 100 rounds, about 10 s. The assertion reads the events
        // again so that a failure shows what was actually stored.
        for (int i = 0; i < 100 && !events().contains(event); i++) Thread.sleep(100);
        assertTrue(event + " in " + events(), events().contains(event));
    }

    /** The stored event whose text starts so, waiting up to 10 s for it. */
    static String storedStartingWith(String start) throws Exception {
        // Returns the first match in storage order; after 100 empty rounds the error lists what
        // was stored.
        for (int i = 0; i < 100; i++) {
            for (String event : events()) if (event.startsWith(start)) return event;
            Thread.sleep(100);
        }
        throw new AssertionError(start + " not in " + events());
    }

    @Before
    public void startAppCenter() throws Exception {
        // The reset comes before AppCenterStart so the start sets up App Center for this test's
        // application.
        newAppCenter();
        service.AppCenterStart(app, "APPKIT_APP_ID");
        // get blocks on App Center's future, so the test continues only once Analytics reports
        // itself enabled.
        assertTrue(Analytics.isEnabled().get());
    }

    @Test
    public void lifecycleSendsActiveOnceAndInactiveWhenTheUiIsHidden() throws Exception {
        // Two activities set up one after another must give a single Active; the final list check
        // proves that no second Active came before the Inactive.
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        stored("AppState {State=Active}");
        // TRIM_MEMORY_UI_HIDDEN is the level the platform uses when the app's UI is no longer
        // visible; it must produce Inactive.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        stored("AppState {State=Inactive}");
        Robolectric.buildActivity(Activity.class).setup();
        // A fixed wait rather than a poll, because the check is that nothing extra arrives;
        // exactly one new Active must follow the Inactive.
        Thread.sleep(300);
        assertEquals(List.of("AppState {State=Active}", "AppState {State=Inactive}", "AppState {State=Active}"),
                events().stream().filter(e -> e.startsWith("AppState")).collect(Collectors.toList()));
    }

    @Test
    public void eventsReachAppCenterWithTheirNamesAndPropertiesOnlyWhileEnabled() throws Exception {
        service.trackEvent("Opened");
        stored("Opened {}");
        service.trackEvent("Map", Map.of("A", "1"));
        stored("Map {A=1}");
        service.trackEvent("Pairs", "A", "1", "B", "2");
        stored("Pairs {A=1, B=2}");
        service.trackHandledError(new IllegalStateException("boom"));
        stored("Error {Message=java.lang.IllegalStateException: boom}");
        service.trackHandledError("failed");
        stored("Error {Message=failed}");
        service.logPageView("Main");
        stored("PageView {View=Main}");
        // A mutable map with its own KPI entry: the stored event must carry the name Checkout
        // under KPI, while the caller's map keeps old.
        Map<String, String> properties = new HashMap<>(Map.of("Step", "2", "KPI", "old"));
        service.logKPI("Checkout", properties);
        stored("AppKPI {KPI=Checkout, Step=2}");
        assertEquals("old", properties.get("KPI"));
        service.timeout("http://a.example", SKFAnalyticsHTTPMethod.post, "ms", "12");
        stored("Timeout {Method=post, Time=12, TimeUnit=ms, URL=http://a.example}");

        // end returns the elapsed milliseconds, and the test reuses that value to predict the Time
        // property exactly.
        SKFAnalytics.URLResponseTime time = new SKFAnalytics.URLResponseTime("http://b.example", SKFAnalyticsHTTPMethod.get);
        long ms = time.end("200", "");
        stored("Response time {Code=200, Method=get, Time=" + ms + ", TimeUnit=ms, URL=http://b.example}");
        // A timeout on the same measurement logs a Timeout whose Time cannot be predicted, so only
        // its start and end are matched.
        time.timeout();
        assertTrue(storedStartingWith("Timeout {Method=get").endsWith("TimeUnit=ms, URL=http://b.example}"));

        // get waits until disabling has taken effect. The half-second sleep gives calls made while
        // disabled time to be stored, since an absence cannot be polled.
        Analytics.setEnabled(false).get();
        service.trackEvent("Hidden");
        service.logPageView("Hidden");
        Thread.sleep(500);
        assertFalse(events().toString().contains("Hidden"));
    }

    @Test
    public void firstLaunchOncePerInstallLoadTimeOncePerProcessAndTheNetwork() throws Exception {
        // The same name is tracked twice, and the count at the end demands a single First launch
        // event.
        service.trackFirstLaunch(app, "PTP Catalogue");
        stored("First launch {Name=PTP Catalogue}");
        service.trackFirstLaunch(app, "PTP Catalogue");

        // a new process starts its load time afresh
        Field start = SKFAnalytics.Service.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Sets the static startTime 40 ms back. The first trackLoadTime stores a Load time, and
        // the second must store none, as the count at the end checks.
        start.set(null, System.currentTimeMillis() - 40);
        service.trackLoadTime();
        storedStartingWith("Load time {Time=");
        service.trackLoadTime();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo from Robolectric; mTypeName is set directly so that its
        // type name reads WIFI, the value expected in Type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        service.trackNetwork(app);
        stored("Network {Status=connected, Type=WIFI}");
        // With no active network the status must read not connected; the rest of that event's text
        // is not pinned down.
        shadowOf(cm).setActiveNetworkInfo(null);
        service.trackNetwork(app);
        storedStartingWith("Network {Status=not connected");

        // Gives any duplicate First launch or Load time from the repeated calls time to be stored
        // before counting.
        Thread.sleep(300);
        List<String> events = events();
        assertEquals(1, Collections.frequency(events, "First launch {Name=PTP Catalogue}"));
        assertEquals(1, events.stream().filter(e -> e.startsWith("Load time")).count());
    }

    @Test
    public void latencyReportsTheConnectsThatSucceeded() throws Exception {
        // A listening loopback socket on a free port, with a backlog of 10, so connects are queued
        // even though nothing calls accept.
        try (ServerSocket open = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            service.logLatency("http://127.0.0.1", open.getLocalPort());
            String latency = storedStartingWith("Latency {");
            // a connect counts when it took a millisecond or more, which on loopback varies
            Matcher m = Pattern.compile("Latency \\{Avg=(\\d+), Max=(\\w+), Min=(\\w+), PacketLoss=(\\d+), Packets=(\\d), URL=127.0.0.1, Unit=ms}").matcher(latency);
            assertTrue(latency, m.matches());
            // Three connects are tried, and each one not counted adds 33 to PacketLoss: two
            // counted give 33, none give 99. Min and Max can then be null, hence the \w+ groups.
            int packets = Integer.parseInt(m.group(5));
            assertEquals((3 - packets) * 33, Integer.parseInt(m.group(4)));
            // Min ≤ Max and Avg ≤ Max are checked only when at least one connect counted.
            if (packets > 0) {
                assertTrue(latency, Long.parseLong(m.group(3)) <= Long.parseLong(m.group(2)) && Long.parseLong(m.group(1)) <= Long.parseLong(m.group(2)));
            }
        }
        int closed;
        // Binding and closing at once yields a port with almost certainly nothing listening, so
        // every connect fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        service.logLatency("https://127.0.0.1", closed);
        // All three fail: Avg 0, no Min or Max, PacketLoss 3 × 33 = 99. The URL property drops the
        // https scheme just as it drops http.
        stored("Latency {Avg=0, Max=null, Min=null, PacketLoss=99, Packets=0, URL=127.0.0.1, Unit=ms}");
    }

    @Test
    public void toMapPairsKeysAndValues() {
        // Arguments are taken as key, value pairs. A repeated key keeps its last value (A=3), and
        // a trailing key without a value (C) is dropped, so a single key alone gives an empty map.
        assertEquals(Map.of("A", "3", "B", "2"), service.toMap("A", "1", "B", "2", "A", "3", "C"));
        assertEquals(Map.of(), service.toMap("A"));
    }
}
