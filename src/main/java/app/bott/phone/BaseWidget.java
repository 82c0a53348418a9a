package app.bott.phone;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shared plumbing for the home-screen widgets.
 *
 * A widget renders from JSON the app cached, so it draws instantly
 * and works with no signal at all. Taps either open the app with a
 * destination and mode, or send a broadcast to the tick receiver.
 */
abstract class BaseWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {
        JSONObject d = WidgetData.load(c);
        boolean showContent = !d.optBoolean("hideDetails", false);
        for (int id : ids) {
            // Each id gets its own try, so one widget that throws still lets the rest update.
            try {
                mgr.updateAppWidget(id, build(c, d, showContent));
            } catch (Exception ignored) {
                // A widget that fails to draw should never take the
                // launcher down with it.
            }
        }
    }

    @Override
    public void onEnabled(Context c) {
        // First widget added — start the periodic refresh and run one now.
        RefreshScheduler.schedule(c);
        RefreshScheduler.now(c);
    }

    @Override
    public void onDisabled(Context c) {
        // onDisabled fires per widget type, so refresh is cancelled only when WidgetData.anyWidget
        // reports none left at all.
        if (!WidgetData.anyWidget(c)) RefreshScheduler.cancel(c);
    }

    /** Render one widget. {@code showContent} is false when the
     *  user has asked for details to stay off the home screen. */
    abstract RemoteViews build(Context c, JSONObject d, boolean showContent);

    // ── Intent plumbing ─────────────────────────────────────

    static PendingIntent open(Context c, int code, String go, String mode) {
        Intent i = new Intent(c, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP sends the tap to a running MainActivity's onNewIntent instead
        // of stacking a new copy. NEW_TASK is needed when starting from outside an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("go", go);
        i.putExtra("mode", mode);
        // PendingIntents match on request code, not extras, so callers pass distinct codes.
        // UPDATE_CURRENT rewrites the extras of a match.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(c, code, i, flags);
    }

    /**
     * Each task row needs its own code, or rows share one PendingIntent and the last id set wins.
     */
    static PendingIntent tick(Context c, int code, String id) {
        Intent i = new Intent(c, TaskTickReceiver.class);
        i.putExtra("id", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(c, code, i, flags);
    }

    /** A broadcast to the tick receiver that carries no task id. */
    static PendingIntent refresh(Context c, int code) {
        Intent i = new Intent(c, TaskTickReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(c, code, i, flags);
    }

    // ── Text helpers ────────────────────────────────────────

    /** Looks up a view id by its resource name. */
    static int idOf(Context c, String name) {
        // Returns 0 when no view has that name.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    static void text(RemoteViews v, int id, String s) {
        v.setTextViewText(id, s == null ? "" : s);
    }

    static void show(RemoteViews v, int id, boolean on) {
        v.setViewVisibility(id, on ? View.VISIBLE : View.GONE);
    }

    /** Human time-until, the way widgets read at a glance:
     *  "in 10 min", "in 2 h 5 min", or the day name. Day-level times
     *  give "Today" or the day name; minute-level times count minutes. */
    static String until(long whenMs, boolean dayOnly) {
        long diff = whenMs - System.currentTimeMillis();
        if (dayOnly) {
            if (diff < 0) return "Today";
            return new SimpleDateFormat("EEEE", Locale.getDefault())
                    .format(new Date(whenMs));
        }
        // Up to an hour past reads as Now; anything older reads as Earlier.
        if (diff <= 0 && diff > -3600000) return "Now";
        if (diff <= 0)         return "Earlier";
        // Rounded to whole minutes: 125 min gives "in 2 h 5 min", and 59.6 min rounds to 60,
        // giving "in 1 h 0 min".
        long mins = Math.round(diff / 60000.0);
        if (mins < 60)   return "in " + mins + " min";
        if (mins < 1440) return "in " + (mins / 60) + " h " + (mins % 60) + " min";
        // Far enough out that the day name reads better than the
        // hours — otherwise "1873 h" turns up for next week.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(whenMs));
    }

    /** Turn a cached timestamp into the "Updated 8 min ago" line. */
    static String ago(JSONObject d) {
        long at = d.optLong("at", 0);
        if (at == 0) return "Open Bott once to fill this in";
        // Clamped at zero so a cached time ahead of the clock reads "just now". Hours truncate, so
        // 125 minutes gives "Updated 2 h ago".
        long mins = Math.max(0, (System.currentTimeMillis() - at) / 60000);
        if (mins < 2)  return "Updated just now";
        if (mins < 60) return "Updated " + mins + " min ago";
        return "Updated " + (mins / 60) + " h ago";
    }
}
