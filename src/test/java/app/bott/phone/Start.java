/*
 * Runs the whole app once under Robolectric as a manual tool, not an assertion test. It starts
 * MainActivity, places every widget, pushes a snapshot file through the plugin's update and takes
 * any pending opens and ticks. It can then tap a named view, and it prints each widget's texts and
 * renders the widget to a PNG. Native graphics mode is used so the drawn bitmaps hold real pixels.
 */
package app.bott.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host: `mvn -q test -Dtest=Start [-Dsnapshot=FILE] [-Dtap=VIEW]`.
 * Android starts the app and places the six widgets, the page pushes its snapshot and takes what
 * is pending, a tap is delivered where asked, and each widget is printed and drawn to
 * target/widgets/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowServiceWorkers.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        // Runs the androidx.startup initializers as an installed app would, instead of using the
        // tests' inline WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, "app.bott.phone.androidx-startup");
        ActivityController<MainActivity> app = Host.start(new Intent(Intent.ACTION_MAIN));
        String[] names = {"ask", "live", "calendar", "tasks", "today", "pc"};
        int[] layouts = {R.layout.widget_ask, R.layout.widget_live, R.layout.widget_calendar,
            R.layout.widget_tasks, R.layout.widget_today, R.layout.widget_pc};
        int[] ids = new int[names.length];
        for (int i = 0; i < ids.length; i++) {
            // PROVIDERS must be in the same order as names and layouts, so index i pairs a
            // provider with its layout and output file.
            @SuppressWarnings("unchecked")
            Class<? extends BaseWidget> provider = (Class<? extends BaseWidget>) WidgetData.PROVIDERS[i];
            ids[i] = Host.place(provider, layouts[i]);
        }

        String snapshot = Files.readString(Path.of(System.getProperty("snapshot", "stubs/snapshot.json")));
        System.out.println("update -> " + Host.call(app.get(), "update", new JSONObject().put("data", snapshot)));
        takeAll(app);

        String tap = System.getProperty("tap", "");
        // The tap property names a view; idOf turns that name into a resource id, and 0 means no
        // tap.
        int view = tap.isEmpty() ? 0 : BaseWidget.idOf(app.get(), tap);
        int holder = -1;
        for (int id : ids) {
            // The first placed widget whose view tree contains that view receives the tap.
            if (view != 0 && holder < 0 && Host.widgets().getViewFor(id).findViewById(view) != null) holder = id;
        }
        if (holder >= 0) {
            Intent opened = Host.tap(holder, view, app);
            // Host.tap returns null when the click sent a broadcast, which is reported here as the
            // tick receiver.
            System.out.println("tap " + tap + " -> " + (opened != null ? "MainActivity" : "TaskTickReceiver"));
            takeAll(app);
        } else if (!tap.isEmpty()) {
            System.out.println("no placed widget shows " + tap);
        }

        File out = new File("target/widgets");
        out.mkdirs();
        for (int i = 0; i < ids.length; i++) {
            View v = Host.widgets().getViewFor(ids[i]);
            System.out.println(names[i] + ": " + Host.shown(v));
            // Fixed 720-pixel width with the height left free, so each widget is drawn at its
            // natural height.
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream f = new FileOutputStream(new File(out, names[i] + ".png"))) {
                // PNG is lossless, so the quality argument has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
    }

    /**
     * Prints both one-shot takes, which also empties them for any later take.
     */
    private static void takeAll(ActivityController<MainActivity> app) throws Exception {
        System.out.println("takeOpen -> " + Host.call(app.get(), "takeOpen", new JSONObject()));
        System.out.println("takeTicks -> " + Host.call(app.get(), "takeTicks", new JSONObject()));
    }
}
