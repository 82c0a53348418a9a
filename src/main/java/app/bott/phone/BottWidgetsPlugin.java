package app.bott.phone;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Bridge between the web app and the widget cache.
 *
 * The app writes the widget data here, and reads back any tap the
 * user made on a widget while the app was closed.
 */
@CapacitorPlugin(name = "BottWidgets")
public class BottWidgetsPlugin extends Plugin {

    @PluginMethod
    public void update(PluginCall call) {
        String data = call.getString("data");
        // Cap what we store. A widget is a glance, not storage; a
        // runaway payload shouldn't sit on the device.
        if (data != null && data.length() < 200_000) {
            WidgetData.save(getContext(), data);
            WidgetData.updateAll(getContext());
        }
        // Resolves even when data was missing or too large, so the page gets no sign that nothing
        // was stored.
        call.resolve();
    }

    @PluginMethod
    public void takeOpen(PluginCall call) {
        String[] go = WidgetData.takeOpen(getContext());
        JSObject o = new JSObject();
        // go[0] is the destination and go[1] the mode, as stored by MainActivity.remember.
        o.put("go", go[0]);
        o.put("mode", go[1]);
        // Hand over the pairing link the app was opened with, if any.
        o.put("pair", WidgetData.takePair(getContext()));
        call.resolve(o);
    }

    @PluginMethod
    public void takeTicks(PluginCall call) {
        JSObject o = new JSObject();
        try {
            // A failure building the list answers with an empty list rather than rejecting the
            // call.
            o.put("ids", new JSArray(WidgetData.takeTicks(getContext())));
        } catch (Exception e) {
            o.put("ids", new JSArray());
        }
        call.resolve(o);
    }
}
