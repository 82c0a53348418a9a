package app.bott.phone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Shared store: the latest snapshot and the page a widget tap should open. */
final class WidgetData {
    /**
     * Snapshot, ticks and pending taps all live in this file. Renaming it strands the stored
     * values.
     */
    private static final String PREFS_FILE = "bott_widgets";
    // every widget provider class - used to ask them all to redraw
    static final Class<?>[] PROVIDERS = {
        AskBarWidget.class, LiveTaskWidget.class, CalendarWidget.class, TasksWidget.class, TodayWidget.class, PcCallsWidget.class
    };

    private WidgetData() {}

    static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    static JSONObject load(Context c) {
        // An unreadable snapshot becomes an empty object, so callers never get null.
        try { return new JSONObject(prefs(c).getString("snap", "{}")); }
        catch (Exception e) { return new JSONObject(); }
    }
    static void save(Context c, String json) { prefs(c).edit().putString("snap", json).apply(); }

    /** The page and mode a widget tap should open. */
    static void setOpen(Context c, String page, String mode) {
        prefs(c).edit().putString("open_go", page).putString("open_mode", mode).apply();
    }
    /** Stores a pending pairing value to be taken once by the app. */
    static void setPair(Context c, String url) { prefs(c).edit().putString("open_pair", url).apply(); }
    static String takePair(Context c) {
        // Returns "" when nothing is pending. The value is cleared after reading, so a second call
        // also gets "".
        String u = prefs(c).getString("open_pair", "");
        prefs(c).edit().remove("open_pair").apply();
        return u;
    }
    static String[] takeOpen(Context c) {
        SharedPreferences sp = prefs(c);
        String[] o = { sp.getString("open_go", ""), sp.getString("open_mode", "") };
        // Both values are cleared together, so a tap opens its page once.
        sp.edit().remove("open_go").remove("open_mode").apply();
        return o;
    }

    /** Queue a completed-task tap from a widget. */
    static synchronized void addTick(Context c, String id) {
        try {
            // Ticks pile up as a JSON array until taken, and repeated ids are kept. If the stored
            // array cannot be parsed, this tick is dropped.
            org.json.JSONArray t = new org.json.JSONArray(prefs(c).getString("ticks", "[]"));
            t.put(id);
            prefs(c).edit().putString("ticks", t.toString()).apply();
        } catch (Exception ignored) {}
    }
    /** Pull (and clear) queued ticks. */
    static synchronized String takeTicks(Context c) {
        String t = prefs(c).getString("ticks", "[]");
        prefs(c).edit().remove("ticks").apply();
        return t;
    }

    /** Ask every widget to redraw with the current snapshot. */
    static void updateAll(Context c) {
        AppWidgetManager wm = AppWidgetManager.getInstance(c);
        for (Class<?> pr : PROVIDERS) {
            ComponentName cn = new ComponentName(c, pr);
            int[] ids = wm.getAppWidgetIds(cn);
            // Providers with no placed widgets are skipped, so they get no broadcast.
            if (ids.length == 0) continue;
            Intent i = new Intent(c, pr);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            c.sendBroadcast(i); // explicit broadcast to the provider
        }
    }

    /** True if the user has placed at least one bott widget. */
    static boolean anyWidget(Context c) {
        AppWidgetManager wm = AppWidgetManager.getInstance(c);
        // A provider missing from PROVIDERS is neither redrawn nor counted here.
        for (Class<?> pr : PROVIDERS)
            if (wm.getAppWidgetIds(new ComponentName(c, pr)).length > 0) return true;
        return false;
    }
}
