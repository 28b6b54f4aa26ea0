/*
 * Robolectric tests that drive the SDK end to end. Each test writes a placements file that
 * AdServer serves, inits the SDK, loads splash views in real activities, and records every
 * listener callback in events. The main looper is paused, so tests advance its clock with idle and
 * poll background work with waitFor. The checks cover the config fetch, callbacks, failover, caps,
 * stored and uploaded splash records, exception reports and rotation.
 */
package com.android.adcdn.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashListener;
import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;
import com.android.adcdn.sdk.server.AdServer;
import com.android.adcdn.sdk.utils.SDKUtil;
import com.android.adcdn.sdk.utils.SPUtilsTJ;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app meets it: init, then splash views, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdcdnSplashTest {

    /**
     * Values are single-quoted strings, which org.json's lenient parser accepts. The entry and
     * pair helpers override keys on a copy.
     */
    private static final String ENTRY = "{sdkTimeOut:'3000',priority:'1',scenes:'splash',playMax:'0',"
            + "playNow:'0',frequencyMax:'0',frequencyUnit:'day',third_app_id:'a',adapter_id:'1',"
            + "source_id:'2',openadLive:'1',style_id:'3',agent_id:'4',developer_id:'5'}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds failure codes and callback words in the order they arrive; moniter adds nothing.
     */
    private final List<String> events = new ArrayList<>();
    private File apps;
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh file for each test, deleted in stopServer.
        apps = File.createTempFile("apps", ".json");
        server = new AdServer(apps);
        server.pointSdkHere();
    }

    @After
    public void stopServer() {
        server.stop();
        apps.delete();
    }

    /** An entry of markName whose third_plc_id is plc, with the other keys changed in pairs. */
    private static JSONObject entry(String markName, String plc, String... pairs) throws Exception {
        // The pairs come as key, value, key, value; for example, entry("adnet", "p1", "playMax",
        // "2") sets playMax to "2".
        JSONObject entry = new JSONObject(ENTRY).put("markName", markName).put("third_plc_id", plc);
        for (int i = 0; i < pairs.length; i += 2) {
            entry.put(pairs[i], pairs[i + 1]);
        }
        return entry;
    }

    /** Serves app "app1" with placement "plc" of these entries, starts the SDK, waits for it. */
    private void start(JSONObject... entries) throws Exception {
        startPlacements(new JSONObject().put("plc", list(entries)));
    }

    private void startPlacements(JSONObject placements) throws Exception {
        serve(placements);
        AdcdnMobSDK.instance().init(app, "app1");
        // init fetches on a background thread, so the test waits until "plc" is in memory.
        waitFor(() -> SDKUtil.getInstance().getAdPlace("plc") != null);
    }

    private static JSONArray list(JSONObject... entries) {
        return new JSONArray(Arrays.asList(entries));
    }

    private void serve(JSONObject placements) throws Exception {
        // The file maps app id to placements, so any app id but "app1" is served nothing for
        // "plc".
        Files.write(apps.toPath(), new JSONObject().put("app1", placements).toString().getBytes("UTF-8"));
    }

    private AdcdnSplashView load(String placement) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdcdnSplashView view = new AdcdnSplashView(activity, placement);
        view.setListener(new AdcdnSplashListener() {
            public void onADFailed(String code, String msg) { events.add(code); }
            public void onADPresent() { events.add("present"); }
            public void onADClicked() { events.add("clicked"); }
            public void onADDismissed() { events.add("dismissed"); }
            public void moniter() { }
        });
        // The view is attached before loadAd so the ad has a window to show in.
        activity.setContentView(view);
        view.loadAd();
        // Runs the main-thread tasks due now, so a present posted during loading is already in
        // events when load returns.
        idle(0);
        return view;
    }

    private static void idle(long millis) {
        // Advances the main looper's fake clock by millis and runs each task due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 turns of 10 ms, about 10 s real time; idling each turn lets main-thread
        // posts, such as the removal after an upload, run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue("waited 10 s", done.getAsBoolean());
    }

    private String shownPlc() throws Exception {
        // The last stored record belongs to the newest attempt.
        JSONArray stored = new JSONArray(SPUtilsTJ.getString(app, "SP_analyze", "[]"));
        return stored.getJSONObject(stored.length() - 1).getString("third_plc_id");
    }

    private JSONArray lastUpload() throws Exception {
        waitFor(() -> !server.received("/advert/adSplash").isEmpty());
        List<String> bodies = server.received("/advert/adSplash");
        return new JSONArray(bodies.get(bodies.size() - 1));
    }

    @Test
    public void initFetchesTheAppsConfig() throws Exception {
        serve(new JSONObject().put("plc", list(entry("adnet", "p1"))));
        AdcdnMobSDK.instance().init(app, "nobody");
        waitFor(() -> server.received("/sdk/getApp").contains("app_id=nobody"));
        // "nobody" is served no placements, so after the fetch "plc" must still be unknown; the
        // sleep gives the worker time to finish.
        Thread.sleep(300);
        assertNull(SDKUtil.getInstance().getAdPlace("plc"));

        AdcdnMobSDK.instance().init(app, "app1");
        waitFor(() -> SDKUtil.getInstance().getAdPlace("plc") != null);
        assertEquals("p1", SDKUtil.getInstance().getAdPlace("plc").getJSONObject(0).getString("third_plc_id"));
    }

    @Test
    public void splashIsPresentedClickedAndDismissed() throws Exception {
        start(entry("adnet", "p1"));
        AdcdnSplashView view = load("plc");
        assertEquals(Arrays.asList("present"), events);
        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        // 6000 ms of fake time, by which the test expects the dismiss.
        idle(6000);
        assertEquals(Arrays.asList("present", "clicked", "dismissed"), events);

        JSONObject record = lastUpload().getJSONObject(0);
        assertEquals("1", record.getString("exposure"));
        assertEquals("1", record.getString("click"));
        assertEquals("4", record.getString("close_type"));
        assertEquals("5", record.getString("ad_live"));
        // The stored records go once the upload succeeds.
        waitFor(() -> SPUtilsTJ.getString(app, "SP_analyze", "").isEmpty());
    }

    @Test
    public void failoverPassesOverWhatCannotShowAndEndsInErrorCodes() throws Exception {
        // plc expects its first two entries passed over and p3 shown; bad expects code 9907; late
        // expects a present within 3000 ms of fake time; none, an empty list, expects 9908.
        startPlacements(new JSONObject()
                .put("plc", list(entry("nonet", "p1"), entry("adnet", ""), entry("adnet", "p3")))
                .put("bad", list(entry("nonet", "p1"), entry("adnet", "")))
                .put("late", list(entry("slownet", "late"), entry("adnet", "p4")))
                .put("none", list()));

        load("plc");
        assertEquals(Arrays.asList("present"), events);
        assertEquals("p3", shownPlc());
        load("bad");
        assertEquals(Arrays.asList("present", "9907"), events);
        load("late");
        idle(3000);
        assertEquals(Arrays.asList("present", "9907", "present"), events);
        load("none");
        waitFor(() -> events.contains("9908"));
    }

    @Test
    public void playMaxAndDailyCapPassEntriesOver() throws Exception {
        startPlacements(new JSONObject()
                .put("plc", list(entry("adnet", "p1", "playMax", "2", "playNow", "2"), entry("adnet", "p2")))
                .put("day", list(entry("adnet", "d1", "frequencyMax", "1"), entry("slownet", "d2", "frequencyMax", "1"))));
        // p1's playNow equals its playMax, so the test expects p1 passed over and p2 shown.
        load("plc");
        assertEquals("p2", shownPlc());

        // Each day entry allows one show, so the two presents are followed by 9907.
        load("day");
        load("day");
        load("day");
        assertEquals(Arrays.asList("present", "present", "present", "9907"), events);
        // Putting a past day under each network's daily key makes both counts start again, so two
        // more presents follow.
        SPUtilsTJ.put(app, "adcdn_todaySplashadnet", "2000-01-01");
        SPUtilsTJ.put(app, "adcdn_todaySplashslownet", "2000-01-01");
        load("day");
        load("day");
        assertEquals(Arrays.asList("present", "present", "present", "9907", "present", "present"), events);
    }

    @Test
    public void hourlyCapCountsAgainAfterAnHour() throws Exception {
        start(entry("adnet", "p1", "frequencyMax", "1", "frequencyUnit", "hour"));
        load("plc");
        // 3599000 ms ago gives secondsBetween 3599, under 3600, so the cap still holds (9907).
        // After the 2.1 s sleep it reads 3601, and the entry shows again.
        SPUtilsTJ.put(app, "adcdn_hourSplashadnet", System.currentTimeMillis() - 3599000L);
        load("plc");
        Thread.sleep(2100);
        load("plc");
        assertEquals(Arrays.asList("present", "9907", "present"), events);
    }

    @Test
    public void analyticsKeepAtMostTenRecordsAndCloseTheLastInPlace() throws Exception {
        JSONArray old = new JSONArray();
        for (int i = 0; i < 10; i++) {
            old.put(new JSONObject().put("third_plc_id", "old" + i));
        }
        // Ten old records are stored first, so the upload must drop some to stay at ten or fewer
        // while keeping the newest two.
        SPUtilsTJ.put(app, "SP_analyze", old.toString());
        start(entry("adnet", ""), entry("adnet", "p2"));
        load("plc");
        idle(6000);

        JSONArray sent = lastUpload();
        assertTrue(sent.length() <= 10);
        assertEquals("", sent.getJSONObject(sent.length() - 2).getString("third_plc_id"));
        assertEquals("p2", sent.getJSONObject(sent.length() - 1).getString("third_plc_id"));
        assertEquals("4", sent.getJSONObject(sent.length() - 1).getString("close_type"));
    }

    @Test
    public void anEntryMissingAKeyReportsItsStackTrace() throws Exception {
        JSONObject entry = entry("adnet", "p1");
        // Without scenes the entry cannot be read; the test expects a report carrying a
        // JSONException and no callback.
        entry.remove("scenes");
        start(entry);
        load("plc");
        waitFor(() -> !server.received("/sdk/sdkException").isEmpty());
        JSONObject report = new JSONObject(server.received("/sdk/sdkException").get(0));
        assertEquals("app1", report.getString("app_id"));
        assertTrue(report.getString("exception").contains("JSONException"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void theNextSplashStartsOneEntryFurtherOn() throws Exception {
        start(entry("adnet", "p1"), entry("adnet", "p2"));
        // The view is destroyed between loads; the second load starting at p2 matches a counter
        // moving from 0 to (0 + 1) % 2 = 1.
        load("plc").destroy();
        assertEquals("p1", shownPlc());
        load("plc");
        assertEquals("p2", shownPlc());
    }

    @Test
    public void destroyStopsTheNetwork() throws Exception {
        start(entry("adnet", "p1"));
        load("plc").destroy();
        // Ten seconds of fake time pass with no dismiss after destroy.
        idle(10000);
        assertEquals(Arrays.asList("present"), events);
    }

    @Test
    public void aLoadBeforeTheConfigWaitsForIt() throws Exception {
        serve(new JSONObject().put("plc", list(entry("adnet", "p1"))));
        AdcdnMobSDK.instance().init(app, "nobody");
        // The load comes before any config for "plc" exists. The second init supplies it within
        // the wait, and a present is expected.
        load("plc");
        AdcdnMobSDK.instance().init(app, "app1");
        waitFor(() -> events.contains("present"));
    }

    @Test
    public void openadLiveZeroDismissesOnce500msAfterPresent() throws Exception {
        start(entry("adnet", "p1", "openadLive", "0"));
        load("plc");
        // At 499 ms nothing but the present has arrived, and a single dismiss is expected later.
        idle(499);
        assertEquals(Arrays.asList("present"), events);
        idle(10000);
        assertEquals(Arrays.asList("present", "dismissed"), events);
    }
}
