/*
 * Renders the calendar widget from the cached JSON's events array. It shows today's date as a
 * header and up to six event rows with time, title and day. A placeholder appears when there are
 * no events, along with how old the cache is. Taps open the app's calendar, or its add mode.
 */
package app.bott.phone;

import android.content.Context;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The next few things on the calendar, up to six rows.
 */
public class CalendarWidget extends BaseWidget {
    /**
     * Only the length of this array is used: it caps the row count at six. Rows are found by name
     * through idOf.
     */
    private static final int[] ROWS = {
        R.id.cal_row1, R.id.cal_row2, R.id.cal_row3,
        R.id.cal_row4, R.id.cal_row5, R.id.cal_row6};
    private static final String[] TIME = {"cal_t1","cal_t2","cal_t3","cal_t4","cal_t5","cal_t6"};
    private static final String[] NAME = {"cal_n1","cal_n2","cal_n3","cal_n4","cal_n5","cal_n6"};
    private static final String[] DAY  = {"cal_d1","cal_d2","cal_d3","cal_d4","cal_d5","cal_d6"};

    @Override
    RemoteViews build(Context c, JSONObject d, boolean showContent) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_calendar);

        JSONArray ev = d.optJSONArray("events");
        // A missing events array gives zero rows; nine events give six rows.
        int n = ev == null ? 0 : Math.min(ROWS.length, ev.length());

        text(v, R.id.cal_date, new SimpleDateFormat("EEE d MMM", Locale.getDefault())
                .format(new Date()));

        for (int i = 0; i < ROWS.length; i++) {
            boolean on = i < n;
            show(v, idOf(c, "cal_row" + (i + 1)), on);
            if (!on) continue;
            JSONObject e = ev.optJSONObject(i);
            if (e == null) continue;

            text(v, idOf(c, TIME[i]), e.optBoolean("allDay") ? "All day" : e.optString("time"));
            // With details hidden, titles read "Event" while times and days still show.
            text(v, idOf(c, NAME[i]), showContent ? e.optString("title") : "Event");
            text(v, idOf(c, DAY[i]), e.optString("day"));
            // Request codes 31 to 36 stay clear of 40 and 41, so each row keeps its own
            // PendingIntent.
            v.setOnClickPendingIntent(idOf(c, "cal_row" + (i + 1)), open(c, 31 + i, "calendar", ""));
        }

        // The placeholder shows only when no row is drawn.
        show(v, R.id.cal_empty, n == 0);

        text(v, R.id.cal_ago, ago(d));

        v.setOnClickPendingIntent(R.id.cal_add, open(c, 40, "calendar", "add"));
        v.setOnClickPendingIntent(R.id.cal_empty, open(c, 41, "calendar", ""));
        return v;
    }
}
