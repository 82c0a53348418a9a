/*
 * Renders the PC widget from the cached JSON. A green or red dot and the processor and memory
 * lines with their bars come from the pc object. A call line is picked from the call object. Taps
 * open the app's calls screen or its PC screen.
 */
package app.bott.phone;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

/**
 * The PC's health (online/offline, CPU/RAM) together with the state
 * of its calls, with tappable name and call lines.
 */
public class PcCallsWidget extends BaseWidget {
    @Override
    RemoteViews build(Context c, JSONObject d, boolean showContent) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_pc);

        // A cache without pcOnline reads as online.
        boolean online = d.optBoolean("pcOnline", true);
        JSONObject pc = d.optJSONObject("pc");

        v.setImageViewResource(R.id.pc_dot,
                online ? R.drawable.w_dot_green : R.drawable.w_dot_red);
        text(v, R.id.pc_name, pc != null ? pc.optString("name", "Your PC") : "Your PC");

        // A missing pc object shows zero percent.
        int cpu = pc == null ? 0 : pc.optInt("cpu");
        int ram = pc == null ? 0 : pc.optInt("ram");
        text(v, R.id.pc_cpu, online ? "Processor " + cpu + "%" : "Offline");
        // While offline, the memory line shows the cache age instead.
        text(v, R.id.pc_ram, online ? "Memory " + ram + "%" : ago(d));
        v.setProgressBar(R.id.pc_cpu_bar, 100, online ? cpu : 0, false);
        v.setProgressBar(R.id.pc_ram_bar, 100, online ? ram : 0, false);

        JSONObject call = d.optJSONObject("call");
        // Ringing wins over missed calls, and missed calls win over the name; three missed calls
        // read "3 missed".
        String label;
        if (call == null) label = "No calls yet";
        else if (call.optBoolean("ringing")) label = "Ringing…";
        else if (call.optInt("missed", 0) > 0) label = call.optInt("missed") + " missed";
        else label = showContent ? call.optString("name", "Last call") : "No calls yet";
        text(v, R.id.pc_call, label);
        // Codes 91 and 92 keep the two PendingIntents distinct.
        v.setOnClickPendingIntent(R.id.pc_call, open(c, 91, "calls", ""));
        v.setOnClickPendingIntent(R.id.pc_name, open(c, 92, "pc", ""));
        return v;
    }
}
