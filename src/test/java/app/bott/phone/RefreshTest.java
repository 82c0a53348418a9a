/*
 * Checks the widget refresh machinery: task ticks from the tasks widget and its receiver, the
 * periodic and one-off refresh works that follow widget enable and disable, and the background
 * pass. In that pass RefreshWorker loads the page in a WebView and waits for it to report. A
 * custom WebView shadow captures the WebView the worker builds, so the test can act as the page.
 * It calls the BottNative interface's update and done while doWork waits on another thread. Each
 * test gets a fresh inline WorkManager, and works are checked by their unique names.
 */
package app.bott.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 8, 9 and 15: the tick receiver, the refresh schedule and the background pass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RefreshTest.ShadowBuiltWebView.class)
public class RefreshTest {
    /**
     * Unique name of the repeating refresh; ONCE names the single follow-up pass.
     */
    private static final String PERIODIC = "bott-widgets";
    private static final String ONCE = "bott-widgets-once";
    private final Context c = Host.app();
    private WorkManager work;

    /** Records the WebView the worker builds, so the test can play the page's part. */
    @Implements(WebView.class)
    public static class ShadowBuiltWebView extends ShadowWebView {
        /**
         * Static so the waiting test thread can see the WebView recorded during looper idling;
         * pass clears it before each run.
         */
        static WebView built;
        @RealObject WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // Recorded before the real load, so the WebView is set as soon as the worker asks to
            // load a page.
            built = real;
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        work = Host.workManager();
    }

    private List<WorkInfo> infos(String name) throws Exception {
        return work.getWorkInfosForUniqueWork(name).get();
    }

    /**
     * True only when the work exists and its first entry is waiting to run, so a cancelled work
     * reads as false.
     */
    private boolean enqueued(String name) throws Exception {
        List<WorkInfo> all = infos(name);
        return !all.isEmpty() && all.get(0).getState() == WorkInfo.State.ENQUEUED;
    }

    private void provider(Class<? extends BaseWidget> p, String action) {
        // Explicit broadcast to one provider, drained at once so its schedule changes can be seen.
        c.sendBroadcast(new Intent(action).setClass(c, p));
        Host.idle();
    }

    @Test
    public void tickOnTheWidgetQueuesDropsCountsRedrawsAndRefreshes() throws Exception {
        int w = Host.place(TasksWidget.class, R.layout.widget_tasks);
        Host.redraw("{taskDone:1,taskTotal:3,tasks:[{id:'a',title:'Milk'},{id:'b',title:'Bread'}]}");
        // Cleared first, so the later check shows that the tap itself queued the follow-up pass.
        work.cancelUniqueWork(ONCE);
        // Ticks the first row's check box; no activity is started, so no running activity is
        // passed.
        Host.tap(w, R.id.task_c1, null);
        // The ticked row is dropped and the count goes from 1 of 3 to 2 of 3, which leaves the
        // other row first.
        assertTrue(Host.shown(w).startsWith("2 of 3 done | Add | Done | Bread | "));
        assertFalse(WidgetData.load(c).toString().contains("Milk"));
        assertTrue(enqueued(ONCE));

        work.cancelUniqueWork(ONCE);
        // A tick broadcast without an id leaves the done count at 2 and adds nothing to the queue,
        // which still holds only the tapped row's id, yet the follow-up pass is queued again.
        c.sendBroadcast(new Intent(c, TaskTickReceiver.class));
        Host.idle();
        assertEquals(2, WidgetData.load(c).getInt("taskDone"));
        assertEquals("[\"a\"]", WidgetData.takeTicks(c));
        assertTrue(enqueued(ONCE));
    }

    @Test
    public void firstWidgetSchedulesAndLastRemovedCancels() throws Exception {
        provider(TodayWidget.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        WorkInfo periodic = infos(PERIODIC).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, periodic.getState());
        assertEquals(TimeUnit.MINUTES.toMillis(15), periodic.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.CONNECTED, periodic.getConstraints().getRequiredNetworkType());
        assertTrue(enqueued(ONCE));
        // Scheduling again while the periodic work exists keeps the same work instead of replacing
        // it.
        RefreshScheduler.schedule(c);
        assertEquals(periodic.getId(), infos(PERIODIC).get(0).getId());

        provider(TodayWidget.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertFalse(enqueued(PERIODIC));
        assertFalse(enqueued(ONCE));

        // With a widget still placed, disabling another provider leaves both works enqueued.
        Host.place(TodayWidget.class, R.layout.widget_today);
        provider(TasksWidget.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(enqueued(PERIODIC));
        assertTrue(enqueued(ONCE));
    }

    /** Runs doWork off the main thread as WorkManager does, and plays the page: update, then done. */
    private ListenableWorker.Result pass(String snapshot) throws Exception {
        // Inline executors and empty input, which is enough to build RefreshWorker and call doWork
        // outside WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                new WorkManagerTaskExecutor(Runnable::run), null, null, null);
        FutureTask<ListenableWorker.Result> run = new FutureTask<>(new RefreshWorker(c, params)::doWork);
        ShadowBuiltWebView.built = null;
        // doWork waits until the page reports done, so it runs on its own thread while this thread
        // plays the page.
        new Thread(run).start();
        // Keeps draining the main looper until the worker's page load is recorded.
        while (ShadowBuiltWebView.built == null) {
            Host.idle();
            Thread.sleep(5);
        }
        WebView page = ShadowBuiltWebView.built;
        // The worker loads the local page with the widgetRefresh flag and with JavaScript on.
        assertEquals("http://localhost/?widgetRefresh=1", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        RefreshWorker.Native bott = (RefreshWorker.Native) shadowOf(page).getJavascriptInterface("BottNative");
        bott.update(snapshot);
        Host.idle();
        // update is idled through first, so the snapshot is stored and drawn before done lets
        // doWork return.
        bott.done();
        // Bounded wait, so a doWork that never finishes fails the test instead of hanging it.
        ListenableWorker.Result result = run.get(5, TimeUnit.SECONDS);
        Host.idle();
        return result;
    }

    @Test
    public void backgroundPassStoresThePageUpdateAndLooksAgainWhileLive() throws Exception {
        int w = Host.place(LiveTaskWidget.class, R.layout.widget_live);
        work.cancelUniqueWork(ONCE);
        // A tick is left pending so the pass runs with queued ticks in place.
        WidgetData.addTick(c, "t1");
        assertEquals(ListenableWorker.Result.success(), pass("{live:{running:true,title:'Backing up',pct:50}}"));
        assertTrue(Host.shown(w).contains("Backing up"));
        // While the live task is running, the pass queues another look one minute later, 60,000
        // ms.
        assertEquals(60_000, infos(ONCE).get(0).getInitialDelayMillis());
        assertTrue(enqueued(ONCE));

        work.cancelUniqueWork(ONCE);
        // Once the live task has stopped running, no follow-up pass is queued.
        pass("{live:{running:false}}");
        assertFalse(enqueued(ONCE));
    }
}
