package app.bott.phone;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

/**
 * Shows the task running on the PC: progress bar, what it's doing
 * right now, how many steps, and a Stop button that opens the PC
 * screen in stop mode.
 */
public class LiveTaskWidget extends BaseWidget {
    @Override
    RemoteViews build(Context c, JSONObject d, boolean showContent) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_live);

        JSONObject live = d.optJSONObject("live");
        boolean running = live != null && live.optBoolean("running");
        // A missing pcOnline counts as online.
        boolean pcOnline = d.optBoolean("pcOnline", true);

        // Running outranks connectivity: a live task shows WORKING even when pcOnline is false.
        text(v, R.id.live_chip, running ? "WORKING"
                : pcOnline ? "READY" : "PC OFFLINE");

        text(v, R.id.live_ago, ago(d));

        if (running) {
            // Without details the widget still tracks the job, it
            // just won't describe it — that's the point of hiding
            // content.
            text(v, R.id.live_title, showContent ? live.optString("title", "A task") : "Bott is working on a task");

            int stepNo = live.optInt("step", 0);
            int total = live.optInt("total", 0);
            // Step 3, total 7 and what "Opening mail" read "Step 3 of 7 · Opening mail". A total
            // of 0 gives just "Working".
            String step = total > 0 ? "Step " + stepNo + " of " + total : "Working";
            String what = showContent ? live.optString("what", "") : "";
            if (!what.isEmpty()) step += " · " + what;
            text(v, R.id.live_step, step);

            // Work in hand never reads as zero — a zero-width bar
            // looks broken rather than busy.
            int pct = Math.max(4, live.optInt("pct", 0));
            v.setProgressBar(R.id.live_bar, 100, pct, false);
        } else {
            // Idle. Show the last outcome if there is one, otherwise
            // that Bott is ready.
            String last = live == null ? "" : live.optString("last", "");
            // Offline wins over the last outcome, and the last outcome shows only with details on.
            text(v, R.id.live_title, !pcOnline ? "Your PC isn't reachable"
                    : !last.isEmpty() && showContent ? last : "Bott is ready");
            text(v, R.id.live_step, pcOnline
                    ? "Ask Bott to do something on your PC"
                    : "It will show here when it's back");
            v.setProgressBar(R.id.live_bar, 100, 0, false);
        }

        show(v, R.id.live_stop, running);
        // Codes 21 and 22 keep the Stop tap apart from the whole-widget tap.
        v.setOnClickPendingIntent(R.id.live_stop, open(c, 21, "pc", "stop"));
        // The whole widget opens the PC screen.
        v.setOnClickPendingIntent(R.id.live_root, open(c, 22, "pc", ""));
        return v;
    }
}
