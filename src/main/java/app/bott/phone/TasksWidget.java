/*
 * Renders the tasks widget from the snapshot. It shows a done-of-total line with a progress bar
 * and up to five task rows, each with a tick button and a title that opens the tasks page. It also
 * shows an empty-state view, an add button and the age line.
 */
package app.bott.phone;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONObject;

/** Tasks Today with tap-to-tick. */
public class TasksWidget extends BaseWidget {
    @Override RemoteViews build(Context ctx, JSONObject data, boolean showContent) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_tasks);
        org.json.JSONArray tasks = data.optJSONArray("tasks");
        int shown = tasks == null ? 0 : Math.min(5, tasks.length());
        int done = data.optInt("taskDone", 0);
        // The total never falls below done plus remaining, so a stale taskTotal still gives sane
        // numbers. For example, taskTotal 4, done 3 and two tasks left give a total of 5 and a bar
        // at 60.
        int total = Math.max(data.optInt("taskTotal", 0), done + (tasks == null ? 0 : tasks.length()));

        text(v, R.id.task_count, total == 0 ? "" :
            done + " of " + total + " done" + (data.optInt("taskLate", 0) > 0 ? " · " + data.optInt("taskLate") + " overdue" : ""));
        v.setProgressBar(R.id.task_bar, 100, total == 0 ? 0 : (int)Math.round(done * 100.0 / total), false);

        for (int i = 1; i <= 5; i++) {
            boolean on = i <= shown;
            show(v, idOf(ctx, "task_row" + i), on);
            if (!on) continue;
            JSONObject t = tasks.optJSONObject(i - 1);
            if (t == null) continue;
            // With details hidden, titles are masked as "Task".
            text(v, idOf(ctx, "task_n" + i), showContent ? t.optString("title") : "Task");
            text(v, idOf(ctx, "task_d" + i), t.optString("due"));
            // An empty due string hides the due label instead of leaving a blank gap.
            v.setViewVisibility(idOf(ctx, "task_d" + i), t.optString("due").isEmpty() ? View.GONE : View.VISIBLE);
            // Each row and action gets its own request number: 51 to 55 for ticks, 61 to 65 for
            // titles, then 70 and 71.
            v.setOnClickPendingIntent(idOf(ctx, "task_c" + i), tick(ctx, 50 + i, t.optString("id")));
            v.setOnClickPendingIntent(idOf(ctx, "task_n" + i), open(ctx, 60 + i, "tasks", ""));
        }
        show(v, R.id.task_empty, shown == 0);
        text(v, R.id.task_ago, ago(data));
        v.setOnClickPendingIntent(R.id.task_add, open(ctx, 70, "tasks", "add"));
        v.setOnClickPendingIntent(R.id.task_empty, open(ctx, 71, "tasks", ""));
        return v;
    }
}
