/*
 * Exercises each home-screen widget against a saved snapshot. A widget is placed, the snapshot is
 * stored and every widget is redrawn. Then the visible texts, progress bars and status dot are
 * read back, and views are tapped to see which screen and mode the launch intent asks for.
 * Snapshots are written as relaxed JSON with unquoted keys and single quotes, which org.json
 * accepts. Timestamps come from the test's own clock, and the expected date header uses the same
 * format and locale, so relative labels come out exact. The time-label helpers until and ago are
 * also checked directly.
 */
package app.bott.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1–7: each widget placed, drawn from the saved snapshot as the app redraws, and tapped. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * One minute in milliseconds, used to build timestamps relative to now.
     */
    private static final long MIN = 60_000;
    /**
     * Captured once per test instance, so all snapshots in a test share one reference time.
     */
    private final long now = System.currentTimeMillis();
    /**
     * The header the calendar, tasks and today widgets are expected to show for today.
     */
    private final String date = new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(new Date());

    @Before
    public void setUp() {
        // Fresh inline WorkManager, so taps and redraws that queue refresh work run against a
        // clean schedule.
        Host.workManager();
    }

    private int place(Class<? extends BaseWidget> provider, int layout, String json) {
        int w = Host.place(provider, layout);
        // Saving the snapshot redraws every placed widget, not just this one.
        Host.redraw(json);
        return w;
    }

    private static String opens(int w, int view) {
        Intent i = Host.tap(w, view, null);
        // Only for views that start the activity, since a tap that sends a broadcast returns null
        // here; an empty mode reads as pc/, while a missing one would read pc/null.
        return i.getStringExtra("go") + "/" + i.getStringExtra("mode");
    }

    private static int progress(int w, int bar) {
        return ((ProgressBar) Host.widgets().getViewFor(w).findViewById(bar)).getProgress();
    }

    @Test
    public void askBarOpensChatInEachMode() {
        int w = place(AskBarWidget.class, R.layout.widget_ask, "{}");
        assertEquals("chat/type", opens(w, R.id.ask_pill));
        assertEquals("chat/voice", opens(w, R.id.btn_voice));
        assertEquals("chat/camera", opens(w, R.id.btn_camera));
        assertEquals("chat/image", opens(w, R.id.btn_image));
        assertEquals("chat/type", opens(w, R.id.btn_type));
    }

    @Test
    public void liveTaskShowsTheRunningStepAndStops() {
        int w = place(LiveTaskWidget.class, R.layout.widget_live,
                "{live:{running:true,title:'Sorting mail',step:3,total:7,what:'Opening mail',pct:0}}");
        // Texts run: status label, freshness line, title, step line, stop button; with no at
        // field, the freshness line is the fill-in hint.
        assertEquals("WORKING | Open Bott once to fill this in | Sorting mail | Step 3 of 7 · Opening mail | Stop | ",
                Host.shown(w));
        // A pct of 0 does not leave the bar empty when step and total are given.
        assertEquals(4, progress(w, R.id.live_bar));
        assertEquals("pc/stop", opens(w, R.id.live_stop));
        // Tapping the widget body opens the pc screen with an empty mode.
        assertEquals("pc/", opens(w, R.id.live_root));
    }

    @Test
    public void liveTaskIdleOfflineAndStepless() {
        int w = place(LiveTaskWidget.class, R.layout.widget_live, "{pcOnline:false,live:{last:'Sent 3 emails'}}");
        // With pcOnline false, the offline message is shown instead of the idle text.
        assertEquals("PC OFFLINE | Open Bott once to fill this in | Your PC isn't reachable | "
                + "It will show here when it's back | ", Host.shown(w));
        Host.redraw("{live:{last:'Sent 3 emails'}}");
        assertEquals("READY | Open Bott once to fill this in | Sent 3 emails | Ask Bott to do something on your PC | ",
                Host.shown(w));
        // A running task shows as working even with the PC offline; with no step, the step line
        // reads Working and the bar takes pct directly, 60.
        Host.redraw("{pcOnline:false,live:{running:true,title:'Backup',pct:60}}");
        assertEquals("WORKING | Open Bott once to fill this in | Backup | Working | Stop | ", Host.shown(w));
        assertEquals(60, progress(w, R.id.live_bar));
    }

    @Test
    public void calendarListsEventsAndOpensTheCalendar() {
        int w = place(CalendarWidget.class, R.layout.widget_calendar, "{at:" + (now - 5 * MIN)
                + ",events:[{time:'09:30',title:'Stand-up',day:'Today'},{allDay:true,title:'Birthday',day:'Fri'}]}");
        // An all-day event shows All day in the time slot, and an at of five minutes ago ends the
        // list with Updated 5 min ago.
        assertEquals(date + " | Add | 09:30 | Stand-up | Today | All day | Birthday | Fri | Updated 5 min ago | ",
                Host.shown(w));
        assertEquals("calendar/add", opens(w, R.id.cal_add));
        // Tapping any row opens the calendar screen; here it is the second row.
        assertEquals("calendar/", opens(w, R.id.cal_row2));
    }

    @Test
    public void calendarCapsAtSixRowsAndShowsTheEmptyState() {
        int w = place(CalendarWidget.class, R.layout.widget_calendar,
                "{events:[{title:'e1'},{title:'e2'},{title:'e3'},{title:'e4'},{title:'e5'},{title:'e6'},{title:'e7'}]}");
        assertTrue(Host.shown(w).contains("e6"));
        // Seven events are given, but only the first six rows are drawn.
        assertFalse(Host.shown(w).contains("e7"));
        Host.redraw("{}");
        // With no events, the empty-state text takes the place of the rows, and ago gives the
        // fill-in hint.
        assertEquals(date + " | Add | Nothing on your calendar | Open Bott once to fill this in | ", Host.shown(w));
        assertEquals("calendar/", opens(w, R.id.cal_empty));
    }

    @Test
    public void tasksCountDoneAndOverdueAndListRows() {
        int w = place(TasksWidget.class, R.layout.widget_tasks,
                "{taskDone:1,taskTotal:4,taskLate:1,tasks:[{id:'a',title:'Milk',due:'Today'},{id:'b',title:'Bread'}]}");
        // The header adds the overdue count when taskLate is above zero, a task without due shows
        // no due text, and 1 of 4 fills the bar to 25.
        assertEquals("1 of 4 done · 1 overdue | Add | Done | Milk | Today | Done | Bread | "
                + "Open Bott once to fill this in | ", Host.shown(w));
        assertEquals(25, progress(w, R.id.task_bar));
        assertEquals("tasks/add", opens(w, R.id.task_add));
        assertEquals("tasks/", opens(w, R.id.task_n2));
    }

    @Test
    public void tasksTotalNeverBelowDonePlusListedRoundedAndCappedAtFive() {
        int w = place(TasksWidget.class, R.layout.widget_tasks, "{taskDone:7,taskTotal:1,tasks:"
                + "[{title:'t1'},{title:'t2'},{title:'t3'},{title:'t4'},{title:'t5'},{title:'t6'}]}");
        // The total is raised to done plus listed, 7 + 6 = 13, even though taskTotal says 1, and
        // the bar is 7/13 = 53.8, rounded to 54.
        assertTrue(Host.shown(w).startsWith("7 of 13 done | "));
        assertEquals(54, progress(w, R.id.task_bar));
        // Only five rows are drawn, so the sixth task is left out.
        assertTrue(Host.shown(w).contains("t5"));
        assertFalse(Host.shown(w).contains("t6"));
        Host.redraw("{}");
        // With an empty snapshot the header text is empty but still visible, so it still adds its
        // separator, and the bar drops to 0.
        assertEquals(" | Add | No tasks due | Open Bott once to fill this in | ", Host.shown(w));
        assertEquals(0, progress(w, R.id.task_bar));
        assertEquals("tasks/", opens(w, R.id.task_empty));
    }

    @Test
    public void todayShowsGreetingWeatherNextEventAndTasks() {
        int w = place(TodayWidget.class, R.layout.widget_today, "{greet:'Morning, Sam',weather:{temp:14,text:'Cloudy'},"
                + "events:[{time:'09:30',title:'Stand-up',start:" + (now + 10 * MIN) + "}],tasks:[{},{},{}],taskLate:1}");
        // The date line adds temperature and weather text, the next event shows its time and
        // title, a start ten minutes ahead reads in 10 min, and three tasks with one late give the
        // count line.
        assertEquals("Morning, Sam | " + date + "  ·  14° Cloudy | 09:30  Stand-up | in 10 min | 3 tasks to do · 1 overdue | ",
                Host.shown(w));
        assertEquals("pc/", opens(w, R.id.today_root));
    }

    @Test
    public void todayWithNothingPlannedOrAnAllDayEvent() {
        int w = place(TodayWidget.class, R.layout.widget_today, "{tasks:[{}]}");
        // With no greet field the greeting falls back to Hello, no events gives Nothing planned,
        // and a single task uses the singular.
        assertEquals("Hello | " + date + " | Nothing planned | 1 task to do | ", Host.shown(w));
        Host.redraw("{events:[{allDay:true,title:'Holiday',start:" + (now - 60 * MIN) + "}]}");
        // An all-day event that began an hour ago still reads Today, and an empty task list reads
        // No tasks due.
        assertEquals("Hello | " + date + " | Holiday | Today | No tasks due | ", Host.shown(w));
    }

    @Test
    public void pcShowsHealthAndTheCallLine() {
        int w = place(PcCallsWidget.class, R.layout.widget_pc, "{pc:{name:'Desk PC',cpu:23,ram:61},call:{ringing:true,missed:2}}");
        // A ringing call takes the call line ahead of the missed count.
        assertEquals("Desk PC | Processor 23% | Memory 61% | Ringing… | ", Host.shown(w));
        assertEquals(23, progress(w, R.id.pc_cpu_bar));
        assertEquals(61, progress(w, R.id.pc_ram_bar));
        // A green dot marks the PC as online.
        assertEquals(R.drawable.w_dot_green, dot(w));
        assertEquals("calls/", opens(w, R.id.pc_call));
        assertEquals("pc/", opens(w, R.id.pc_name));
    }

    @Test
    public void pcOfflineShowsCacheAgeAndCallsFallBack() {
        int w = place(PcCallsWidget.class, R.layout.widget_pc,
                "{pcOnline:false,at:" + (now - 125 * MIN) + ",pc:{cpu:50,ram:50},call:{missed:2,name:'Ann'}}");
        // Offline replaces the health lines and shows the cache age, 125 minutes rounded down to 2
        // h; the missed count is shown in place of the caller's name.
        assertEquals("Your PC | Offline | Updated 2 h ago | 2 missed | ", Host.shown(w));
        // The bars read 0 while offline, even with cached values of 50.
        assertEquals(0, progress(w, R.id.pc_cpu_bar));
        assertEquals(R.drawable.w_dot_red, dot(w));
        Host.redraw("{call:{name:'Ann'}}");
        // Without a missed count the caller's name is shown, and missing health values read 0%.
        assertEquals("Your PC | Processor 0% | Memory 0% | Ann | ", Host.shown(w));
        Host.redraw("{}");
        // With no call object at all, the no-calls text is shown.
        assertTrue(Host.shown(w).endsWith("| No calls yet | "));
    }

    private static int dot(int w) {
        ImageView v = Host.widgets().getViewFor(w).findViewById(R.id.pc_dot);
        // Compares the resource the drawable was created from, because the ImageView holds only
        // the built drawable.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hideDetailsMasksTitlesAndNamesInEveryWidget() {
        int[] ids = {Host.place(AskBarWidget.class, R.layout.widget_ask), Host.place(LiveTaskWidget.class, R.layout.widget_live),
            Host.place(CalendarWidget.class, R.layout.widget_calendar), Host.place(TasksWidget.class, R.layout.widget_tasks),
            Host.place(TodayWidget.class, R.layout.widget_today), Host.place(PcCallsWidget.class, R.layout.widget_pc)};
        // Every field that could carry private text holds the same marker, so one contains check
        // covers all six widgets.
        Host.redraw("{hideDetails:true,live:{running:true,title:'Secret',what:'Secret',step:1,total:2},"
                + "events:[{time:'09:30',title:'Secret'}],tasks:[{id:'a',title:'Secret'}],call:{name:'Secret'}}");
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(Host.shown(id)).append('\n');
        String shown = all.toString();
        assertFalse(shown, shown.contains("Secret"));
        // The live title and step detail become a generic line while the step numbers stay; event
        // and task titles become Event and Task with their times kept; the caller's name gives way
        // to the no-calls text.
        assertTrue(shown, shown.contains("Bott is working on a task | Step 1 of 2 | "));
        assertTrue(shown, shown.contains("09:30 | Event | "));
        assertTrue(shown, shown.contains("09:30  Event | "));
        assertTrue(shown, shown.contains("Done | Task | "));
        assertTrue(shown, shown.contains("No calls yet"));
    }

    @Test
    public void untilReadsMinutesHoursOrTheDay() {
        // 4320 minutes is three days, and at that distance a weekday name is expected instead of a
        // relative time.
        String inThreeDays = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(now + 4320 * MIN));
        assertEquals("in 10 min", BaseWidget.until(now + 10 * MIN, false));
        // 125 minutes splits into 2 h 5 min.
        assertEquals("in 2 h 5 min", BaseWidget.until(now + 125 * MIN, false));
        // 3,576,000 ms is 59.6 minutes; it is rounded to 60 and shown as 1 h 0 min, so rounding
        // happens before the split into hours.
        assertEquals("in 1 h 0 min", BaseWidget.until(now + 3_576_000, false));
        // Thirty minutes past the start still reads Now, while 61 minutes past reads Earlier.
        assertEquals("Now", BaseWidget.until(now - 30 * MIN, false));
        assertEquals("Earlier", BaseWidget.until(now - 61 * MIN, false));
        assertEquals(inThreeDays, BaseWidget.until(now + 4320 * MIN, false));
        assertEquals(inThreeDays, BaseWidget.until(now + 4320 * MIN, true));
        // For an all-day event, a start just past reads Today instead of Now.
        assertEquals("Today", BaseWidget.until(now - MIN, true));
    }

    @Test
    public void agoReadsJustNowMinutesOrHours() throws Exception {
        // No at field gives the fill-in hint instead of an age.
        assertEquals("Open Bott once to fill this in", BaseWidget.ago(new JSONObject()));
        // A time in the future is shown as just now instead of as a negative age.
        assertEquals("Updated just now", BaseWidget.ago(new JSONObject().put("at", now + 60 * MIN)));
        assertEquals("Updated 5 min ago", BaseWidget.ago(new JSONObject().put("at", now - 5 * MIN)));
        // 125 minutes is shown in whole hours, 2 h.
        assertEquals("Updated 2 h ago", BaseWidget.ago(new JSONObject().put("at", now - 125 * MIN)));
    }
}
