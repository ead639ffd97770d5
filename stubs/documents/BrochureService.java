package documents;

import android.app.Activity;
import android.webkit.WebView;

import de.sollazo.weekliwebwidgets.services.WISDefinitions$ProductType;

/**
 * Stand-in for the Sollazo web-widget SDK's brochure service: opens a cached brochure.
 */
public final class BrochureService {
    private static final BrochureService INSTANCE = new BrochureService();

    public static BrochureService getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, WebView webView, int identifier) {
        DocumentCache.show(activity, webView, WISDefinitions$ProductType.WISProductTypeBrochure, identifier);
    }
}
