/*
 * Supplies the Android host pieces the tests need on top of Robolectric: an inline WorkManager,
 * activity start-up with a WebView package set, widget placing, tapping and text reading through
 * the shadow AppWidgetManager, and plugin calls posted through Capacitor's JavaScript interface.
 * Tests usually call workManager first, then start, place and redraw, and read results with shown
 * or call. Every helper works on the single Robolectric application. They drain the main looper
 * with idle so posted work has finished before anything is read.
 */
package app.bott.phone;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part that Robolectric lacks, shared by Start and the tests: the launcher that
 * places widgets and delivers their taps, and the page that calls the plugin through the bridge.
 */
final class Host {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Host() {}

    /** Robolectric has no WebView provider, so Capacitor's Bridge gets a ServiceWorkerController here. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkers {
        /**
         * Hands back a fresh stub on every call, with no service worker settings and a client
         * setter that ignores its argument.
         */
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    static android.app.Application app() { return RuntimeEnvironment.getApplication(); }

    /** A fresh WorkManager that runs inline, standing in for the system's scheduler. */
    static WorkManager workManager() {
        // Runs each task on the calling thread, so enqueueing and state changes finish before the
        // call returns.
        Executor now = Runnable::run;
        Configuration conf = new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl wm = WorkManagerImplExtKt.createTestWorkManager(app(), conf, new WorkManagerTaskExecutor(now));
        // Makes WorkManager.getInstance in app code return this instance, replacing any instance
        // from an earlier test.
        WorkManagerImpl.setDelegate(wm);
        return wm;
    }

    /** Android starts the activity; Capacitor's Bridge asks which WebView package is installed. */
    static ActivityController<MainActivity> start(Intent launch) {
        PackageInfo web = new PackageInfo();
        web.packageName = "com.google.android.webview";
        web.versionName = "130.0.0";
        // Must be set before setup, because the bridge asks for the current WebView package while
        // the activity is being created.
        ShadowWebView.setCurrentWebViewPackage(web);
        // setup takes the activity through create, start and resume, so the bridge and its plugins
        // exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /**
     * Runs everything queued on the main looper, including broadcasts, redraw posts and bridge
     * replies.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Saves a snapshot and redraws every placed widget, as the app does. */
    static void redraw(String json) {
        WidgetData.save(app(), json);
        WidgetData.updateAll(app());
        idle();
    }

    static ShadowAppWidgetManager widgets() { return shadowOf(AppWidgetManager.getInstance(app())); }

    /** Places a widget as the launcher does and returns its id. Android hands an explicit broadcast to
     *  its component alone, where Robolectric also hands it to each receiver whose filter matches,
     *  so the providers' filters are left out of that. */
    static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            // Swaps in an empty filter on the registered receiver itself, and the change lasts for
            // the rest of the test.
            if (w.broadcastReceiver instanceof AppWidgetProvider) w.intentFilter = new IntentFilter();
        }
        return widgets().createWidget(provider, layout);
    }

    /** Taps a view on a placed widget as the launcher does and returns the activity start it sent, if
     *  any, after handing it to the running activity; a broadcast goes to its receiver. */
    static Intent tap(int widgetId, int viewId, ActivityController<MainActivity> running) {
        // Clicking a view that holds a pending intent makes Robolectric send that intent; idling
        // then delivers broadcasts and records activity starts.
        widgets().getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
        // This is null when the tap sent a broadcast instead of starting an activity; running may
        // be null to skip delivery.
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started != null && running != null) running.newIntent(started);
        return started;
    }

    /** The texts a placed widget shows, in layout order. */
    static String shown(int widgetId) { return shown(widgets().getViewFor(widgetId)); }

    static String shown(View v) {
        // Invisible and gone views add nothing, and neither do any of their children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and a separator, so an empty text still leaves ' | '.
        if (v instanceof TextView) return ((TextView) v).getText() + " | ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Walks children depth-first in index order; views that are neither text nor groups
            // add nothing.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Counter for callback ids, so each call's reply can be told apart from earlier replies.
     */
    private static int calls;

    /** The page's call, posted as Capacitor's native bridge posts it; answers the plugin's data. */
    static JSONObject call(MainActivity a, String method, JSONObject options) throws Exception {
        android.webkit.WebView wv = a.getBridge().getWebView();
        // For example, the third call in a run uses cb3.
        String id = "cb" + ++calls;
        ((MessageHandler) shadowOf(wv).getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
                .put("callbackId", id).put("pluginId", "BottWidgets").put("methodName", method)
                .put("options", options).toString());
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because the plugin may
        // answer from another thread; each round idles the looper first so a posted reply gets
        // evaluated.
        for (int i = 0; i < 500; i++) {
            idle();
            String js = shadowOf(wv).getLastEvaluatedJavascript();
            // Only the most recently evaluated script is checked, and it counts as the reply when
            // it contains the quoted callback id.
            if (js != null && js.contains("\"" + id + "\"")) {
                // Takes the text between the first '(' and the last ')' as the reply object.
                JSONObject r = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
                // A reply with no data object comes back as an empty object.
                return r.optJSONObject("data") == null ? new JSONObject() : r.getJSONObject("data");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + method);
    }
}
