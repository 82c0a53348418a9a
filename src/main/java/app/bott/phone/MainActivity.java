package app.bott.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * The app's single activity, hosting the web layer.
 *
 * Opening it from a widget arrives here as an intent; we hand it to
 * the web layer to act on.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the widget bridge before the page loads, so the
        // app can hand cached data across from the first moment.
        registerPlugin(BottWidgetsPlugin.class);
        super.onCreate(savedInstanceState);
        remember(getIntent());
        // Make sure the periodic widget refresh is armed.
        RefreshScheduler.schedule(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer intent rather than the one that created the activity.
        setIntent(intent);
        remember(intent);
        // Already running and the app is in front — tell the page
        // directly rather than waiting for a reload that won't come.
        if (getBridge() != null) {
            // The && guard makes this a no-op until the page has defined the hook.
            getBridge().eval("window.__bottCheckOpen && window.__bottCheckOpen()", null);
        }
    }

    /**
     * Keep the widget's destination and any pairing link so the page
     * can act on them.
     */
    private void remember(Intent intent) {
        if (intent == null) return;
        String go = intent.getStringExtra("go");
        String mode = intent.getStringExtra("mode");

        // A pairing link lands here as the intent's data; store its
        // fragment when it carries the r, c and k parameters.
        Uri data = intent.getData();
        if (data != null) {
            String frag = data.getEncodedFragment();
            // A plain substring test: only the presence of r=, c= and k= is checked, not their
            // order or values.
            if (frag != null && frag.contains("r=") && frag.contains("c=") && frag.contains("k=")) {
                WidgetData.setPair(this, frag);
            }
        }

        if (go != null || mode != null) {
            // A missing half is stored as an empty string.
            WidgetData.setOpen(this, go == null ? "" : go, mode == null ? "" : mode);
            // Stripped once stored, so a later pass over this same Intent doesn't record the tap
            // again.
            intent.removeExtra("go");
            intent.removeExtra("mode");
        }
    }
}
