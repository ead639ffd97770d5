package sollazo;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Stand-in for the Sollazo web-widget SDK's spread widget: loads the widget page for a slot, key,
 * query and region into the given WebView through the SDK's client (SollazoClient).
 */
public final class SollazoWidgetHelper {
    private static final SollazoWidgetHelper INSTANCE = new SollazoWidgetHelper();

    public static SollazoWidgetHelper getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final SollazoClient.Builder client = new SollazoClient.Builder("spread");

        public Builder activity(Activity activity) { client.activity(activity); return this; }
        public Builder webView(WebView webView) { client.webView(webView); return this; }
        public Builder slotAttributes(String slot) { client.slot(slot); return this; }
        public Builder key(String key) { client.key(key); return this; }
        public Builder queryAttributes(String query) { client.query(query); return this; }
        public Builder region(String region) { client.region(region); return this; }

        public void load() {
            client.load();
        }
    }
}
