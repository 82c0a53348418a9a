/*
 * Drives MainActivity in Robolectric and talks to the BottWidgets plugin the way the page would,
 * through Host.call, to check the one-shot hand-offs from widget taps, pairing links, snapshot
 * updates and task ticks. Each test starts the activity with a chosen intent. It then repeats
 * takeOpen or takeTicks to show that a value is handed over once and then cleared. The WorkManager
 * is rebuilt before every test, so refresh work enqueued in one test never shows up in the next.
 */
package app.bott.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 10–14: MainActivity, Capacitor's bridge and the BottWidgets plugin as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowServiceWorkers.class)
public class BridgeTest {
    /**
     * Inline WorkManager installed as the process delegate, so work the app enqueues at start-up
     * can be seen here right away.
     */
    private WorkManager work;

    @Before
    public void setUp() {
        work = Host.workManager();
    }

    /**
     * Calls a plugin method with no options and returns the data the plugin resolved, or an empty
     * object when it resolved none.
     */
    private static JSONObject call(ActivityController<MainActivity> app, String method) throws Exception {
        return Host.call(app.get(), method, new JSONObject());
    }

    /**
     * Builds the explicit launch a widget tap would send, carrying the go and mode extras that
     * takeOpen reports back.
     */
    private static Intent open(String go, String mode) {
        return new Intent(Host.app(), MainActivity.class).putExtra("go", go).putExtra("mode", mode);
    }

    @Test
    public void startHostsTheBridgeWithThePluginAndArmsTheRefresh() throws Exception {
        MainActivity app = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        assertNotNull(app.getBridge().getPlugin("BottWidgets"));
        assertEquals("http://localhost", shadowOf(app.getBridge().getWebView()).getLastLoadedUrl());
        // Starting the activity alone enqueues the periodic refresh, so the first entry of that
        // unique work is already ENQUEUED with no widget placed.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("bott-widgets").get().get(0).getState());
    }

    @Test
    public void widgetTapReachesThePageOnceAndPokesARunningApp() throws Exception {
        ActivityController<MainActivity> app = Host.start(open("chat", "voice"));
        JSONObject first = call(app, "takeOpen");
        assertEquals("chat voice", first.getString("go") + " " + first.getString("mode"));
        // A second takeOpen finds the pending open cleared and reports go as an empty string, not
        // as a missing key.
        assertEquals("", call(app, "takeOpen").getString("go"));

        // A new intent given to the running activity is not just stored: after idling, the
        // bridge's last script is the poke that asks the page to check again, and only then is the
        // new mode taken.
        app.newIntent(open("pc", "stop"));
        Host.idle();
        assertEquals("window.__bottCheckOpen && window.__bottCheckOpen()",
                shadowOf(app.get().getBridge().getWebView()).getLastEvaluatedJavascript());
        assertEquals("stop", call(app, "takeOpen").getString("mode"));
    }

    @Test
    public void pairingLinkIsKeptOnceAndOnlyWhenWhole() throws Exception {
        Uri link = Uri.parse("app.bott.phone://pair#r=relay&c=code&k=key");
        ActivityController<MainActivity> app = Host.start(new Intent(Intent.ACTION_VIEW, link));
        // Everything after '#' is handed back verbatim as pair, and only once.
        assertEquals("r=relay&c=code&k=key", call(app, "takeOpen").getString("pair"));
        assertEquals("", call(app, "takeOpen").getString("pair"));

        // This link lacks the k part, so it is dropped instead of replacing anything, and pair
        // stays empty.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app.bott.phone://pair#r=relay&c=code")));
        assertEquals("", call(app, "takeOpen").getString("pair"));
    }

    @Test
    public void updateStoresAndRedrawsUnlessOverTheCap() throws Exception {
        ActivityController<MainActivity> app = Host.start(new Intent(Intent.ACTION_MAIN));
        int w = Host.place(TodayWidget.class, R.layout.widget_today);
        Host.call(app.get(), "update", new JSONObject().put("data", "{\"greet\":\"Hi Sam\"}"));
        assertEquals("Hi Sam", WidgetData.load(app.get()).getString("greet"));
        Host.idle();
        // The text is read from the placed widget itself, so this also shows that update triggers
        // a redraw; only the first shown text is compared.
        assertEquals("Hi Sam | ", Host.shown(w).substring(0, 9));

        // About 200,000 characters, enough to go over the size limit update enforces; the call
        // resolves with no data and the earlier snapshot survives.
        String big = "{\"greet\":\"" + "x".repeat(200_000) + "\"}";
        assertEquals("{}", Host.call(app.get(), "update", new JSONObject().put("data", big)).toString());
        assertEquals("Hi Sam", WidgetData.load(app.get()).getString("greet"));
    }

    @Test
    public void takeTicksAnswersQueuedTicksOnceAsAList() throws Exception {
        ActivityController<MainActivity> app = Host.start(new Intent(Intent.ACTION_MAIN));
        for (String id : new String[] {"t1", "t2"}) {
            app.get().sendBroadcast(new Intent(app.get(), TaskTickReceiver.class).putExtra("id", id));
        }
        Host.idle();
        // Both broadcast ids come back in arrival order, and the take empties the queue.
        assertEquals("[\"t1\",\"t2\"]", call(app, "takeTicks").getJSONArray("ids").toString());
        assertEquals("[]", call(app, "takeTicks").getJSONArray("ids").toString());

        // A stored value that is not a JSON list reads as empty instead of failing the call.
        WidgetData.prefs(app.get()).edit().putString("ticks", "not a list").apply();
        assertEquals("[]", call(app, "takeTicks").getJSONArray("ids").toString());

        // Ticks made while the background page pulls them on its own thread are each taken once.
        RefreshWorker.Native page = new RefreshWorker.Native(app.get(), null);
        // Collects every JSON list the other thread takes, so the total number of t entries can be
        // counted after both threads finish.
        StringBuilder taken = new StringBuilder();
        Thread pulling = new Thread(() -> { for (int i = 0; i < 1000; i++) taken.append(page.takeTicks()); });
        pulling.start();
        for (int i = 0; i < 1000; i++) WidgetData.addTick(app.get(), "t");
        pulling.join();
        // One last take after join picks up ticks added after the thread's final pull.
        taken.append(page.takeTicks());
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is exactly the
        // number of quoted t entries; 1000 means none was lost and none was taken twice.
        assertEquals(1000, taken.toString().split("\"t\"", -1).length - 1);
    }
}
