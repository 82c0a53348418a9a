package app.bott.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Refreshes the widgets while the app is closed.
 *
 * It loads the site in a hidden WebView and lets the page's own
 * widget-feed logic fill the cache, rather than reimplementing any
 * of it here.
 */
public class RefreshWorker extends Worker {

    public RefreshWorker(Context c, WorkerParameters p) {
        super(c, p);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context c = getApplicationContext();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<WebView> holder = new AtomicReference<>();

        Handler main = new Handler(Looper.getMainLooper());
        // WebView must be created and driven on the main thread, and this worker runs on a
        // background one.
        main.post(() -> {
            try {
                WebView wv = new WebView(c);
                WebSettings s = wv.getSettings();
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(true);
                // The page reports results through this bridge and
                // signals completion itself.
                wv.addJavascriptInterface(new Native(c, done), "BottNative");
                wv.setWebViewClient(new WebViewClient());
                holder.set(wv);
                wv.loadUrl(c.getString(R.string.bott_url) + "/?widgetRefresh=1");
            } catch (Exception e) {
                // Releases the wait at once instead of holding the worker for the full timeout.
                done.countDown();
            }
        });

        // Give the page real time to make its requests, but never
        // wedge the worker if it hangs.
        try {
            // Returns on done() or after 35 seconds, whichever comes first. An interrupt just ends
            // the wait early.
            done.await(35, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        // Tear-down also runs on the main thread, and only if the view was built.
        main.post(() -> {
            WebView wv = holder.get();
            if (wv != null) {
                wv.stopLoading();
                wv.destroy();
            }
        });

        // While something is actually running on the PC, look again in
        // a minute instead of the usual quarter of an hour, so the
        // widget's progress bar keeps pace for as long as it's doing
        // work.
        JSONObject d = WidgetData.load(c);
        // Reads whatever the page saved. If the page never called update, this is the previous
        // cache.
        JSONObject live = d.optJSONObject("live");
        if (live != null && live.optBoolean("running")) {
            RefreshScheduler.later(c, 60);
        }
        // Always success, so WorkManager never retries a pass that timed out or failed.
        return ListenableWorker.Result.success();
    }

    /** Exposed to the page. Lets it report results and finish the
     *  pass early instead of always running the full timeout. */
    static final class Native {
        private final Context c;
        private final CountDownLatch done;
        Native(Context c, CountDownLatch done) { this.c = c; this.done = done; }

        @JavascriptInterface
        public void update(String json) {
            // Payloads over 200,000 characters are dropped without notice.
            if (json != null && json.length() <= 200_000) {
                WidgetData.save(c, json);
                WidgetData.updateAll(c);
            }
        }

        /** Hand over widget taps the user made while the app was closed. */
        @JavascriptInterface
        public String takeTicks() {
            return WidgetData.takeTicks(c);
        }

        @JavascriptInterface
        public void done() { done.countDown(); }
    }
}
