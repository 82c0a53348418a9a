/*
 * Handles a tick tapped on the tasks widget. It queues the task id for the app, drops that task
 * from the cached snapshot right away and bumps the done count. Then it redraws every widget and
 * asks for a refresh.
 */
package app.bott.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Tick done straight from the tasks widget. */
public class TaskTickReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        String id = intent.getStringExtra("id");
        if (id != null && !id.isEmpty()) {
            // The tick is queued before the snapshot edit, so it survives even if that edit throws
            // and the exception is swallowed.
            WidgetData.addTick(ctx, id);
            try { // remove optimistically from the shown/cached list
                JSONObject data = WidgetData.load(ctx);
                org.json.JSONArray tasks = data.optJSONArray("tasks");
                org.json.JSONArray kept = new org.json.JSONArray();
                if (tasks != null) for (int i = 0; i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    if (!id.equals(t.optString("id"))) kept.put(t);
                }
                data.put("tasks", kept);
                data.put("taskDone", data.optInt("taskDone", 0) + 1);
                WidgetData.save(ctx, data.toString());
            } catch (Exception ignored) {}
            WidgetData.updateAll(ctx);
        }
        // This runs even when the id is missing.
        RefreshScheduler.now(ctx);
    }
}
