package documents;

import android.app.Activity;
import android.webkit.WebView;

import de.sollazo.weekliwebwidgets.services.WISDefinitions$ProductType;

/**
 * Stand-in for the Sollazo web-widget SDK's publication service: opens a cached publication.
 */
public final class PublicationService {
    private static final PublicationService INSTANCE = new PublicationService();

    public static PublicationService getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, WebView webView, int identifier) {
        DocumentCache.show(activity, webView, WISDefinitions$ProductType.WISProductTypePublication, identifier);
    }
}
