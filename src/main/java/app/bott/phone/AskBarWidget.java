package app.bott.phone;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

/**
 * The ask row at the foot of the home screen. The pill opens a
 * typed question; the four icons open Bott straight into voice, a
 * camera shot, an upload, and plain text.
 */
public class AskBarWidget extends BaseWidget {
    @Override
    RemoteViews build(Context c, JSONObject d, boolean showContent) {
        // Request codes 11 to 15 belong to this widget. The other widgets use 21–22, 31–41 and
        // 91–92, so no two taps share a PendingIntent.
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_ask);

        // Each mode has its own request code so the four intents
        // never collapse into one PendingIntent. Without that, every
        // button does whatever the last one registered.
        v.setOnClickPendingIntent(R.id.ask_pill,    open(c, 11, "chat", "type"));
        v.setOnClickPendingIntent(R.id.btn_voice,   open(c, 12, "chat", "voice"));
        v.setOnClickPendingIntent(R.id.btn_camera,  open(c, 13, "chat", "camera"));
        v.setOnClickPendingIntent(R.id.btn_image,   open(c, 14, "chat", "image"));
        // The pill and this button both open typed mode. Codes 11 and 15 keep them as separate
        // PendingIntents.
        v.setOnClickPendingIntent(R.id.btn_type,    open(c, 15, "chat", "type"));
        return v;
    }
}
