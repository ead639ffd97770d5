/*
 * Builds the widget URL from that string resource, the builder's mode as a path segment, the
 * region, and slot and key only when they are set, then appends the raw query after an ampersand
 * before loading it.
 */
package sollazo;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Stand-in for the Sollazo web-widget SDK: loads the widget page for a slot, key, query and
 * region into the given WebView. The widget server is the string resource "sollazo_widget_url".
 */
public final class SollazoClient {
    private static final SollazoClient INSTANCE = new SollazoClient();

    public static SollazoClient getInstance() {
        return INSTANCE;
    }

    public Builder fullscreenBuilder() {
        return new Builder("fullscreen");
    }

    public Builder embeddedBuilder() {
        return new Builder("embedded");
    }

    public static final class Builder {
        private final String mode;
        private Activity activity;
        private WebView webView;
        private String slot;
        private String key;
        private String query;
        private String region;

        Builder(String mode) {
            this.mode = mode;
        }

        public Builder activity(Activity activity) { this.activity = activity; return this; }
        public Builder webView(WebView webView) { this.webView = webView; return this; }
        public Builder slot(String slot) { this.slot = slot; return this; }
        public Builder key(String key) { this.key = key; return this; }
        public Builder query(String query) { this.query = query; return this; }
        public Builder region(String region) { this.region = region; return this; }

        public void load() {
            int id = activity.getResources().getIdentifier("sollazo_widget_url", "string", activity.getPackageName());
            Uri.Builder url = Uri.parse(activity.getString(id)).buildUpon().appendPath(mode)
                    .appendQueryParameter("region", region);
            if (slot != null) url.appendQueryParameter("slot", slot);
            if (key != null) url.appendQueryParameter("key", key);
            webView.loadUrl(url.build() + "&" + query);
        }
    }
}
