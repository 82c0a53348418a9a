/*
 * Renders the today widget from the snapshot. It shows a greeting and today's date in the device
 * locale, with temperature and weather text when present. It also shows the first listed event
 * with its countdown and a count of open tasks with overdue ones. Tapping anywhere opens the pc
 * page.
 */
package app.bott.phone;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

/** Today at a glance: events, tasks, weather. */
public class TodayWidget extends BaseWidget {
    @Override RemoteViews build(Context ctx, JSONObject data, boolean showContent) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_today);
        String date = new java.text.SimpleDateFormat("EEE d MMM", java.util.Locale.getDefault()).format(new java.util.Date());
        JSONObject weather = data.optJSONObject("weather");
        text(v, R.id.today_hi, data.optString("greet", "Hello"));
        // Weather text is added only when a temp key exists; otherwise only the date shows.
        text(v, R.id.today_big, date + (weather != null && weather.has("temp")
            ? "  ·  " + weather.optInt("temp") + "° " + weather.optString("text") : ""));

        org.json.JSONArray events = data.optJSONArray("events");
        // Only the first event is used. With no events a placeholder appears and the countdown
        // view is hidden.
        JSONObject next = events == null ? null : events.optJSONObject(0);
        if (next != null) {
            boolean allDay = next.optBoolean("allDay");
            // All-day events drop the time prefix. With details hidden, the title is masked as "Event".
            text(v, R.id.today_next, (allDay ? "" : next.optString("time") + "  ") + (showContent ? next.optString("title") : "Event"));
            text(v, R.id.today_cd, until(next.optLong("start"), allDay));
            show(v, R.id.today_cd, true);
        } else {
            text(v, R.id.today_next, "Nothing planned");
            show(v, R.id.today_cd, false);
        }

        int tk = data.optJSONArray("tasks") == null ? 0 : data.optJSONArray("tasks").length();
        int late = data.optInt("taskLate", 0);
        // For example, three tasks with two late read "3 tasks to do · 2 overdue", and a single
        // task uses the singular form.
        text(v, R.id.today_tasks, tk == 0 ? "No tasks due" : tk + (tk == 1 ? " task" : " tasks") + " to do" + (late > 0 ? " · " + late + " overdue" : ""));
        v.setOnClickPendingIntent(R.id.today_root, open(ctx, 80, "pc", ""));
        return v;
    }
}
