package documents;

import android.content.Context;
import android.webkit.WebView;

import de.sollazo.weekliwebwidgets.services.WISDefinitions$ProductType;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the Sollazo web-widget SDK's document cache: the documents the widget saved for
 * offline reading, one HTML file a document under files/wis/TYPE/ID.html.
 */
public final class DocumentCache {
    private DocumentCache() {
    }

    /** The cached documents of a type, by their identifier. */
    public static HashMap<Integer, Object> getDocuments(Context context, WISDefinitions$ProductType type) {
        HashMap<Integer, Object> documents = new HashMap<>();
        File[] files = new File(context.getFilesDir(), "wis/" + type.name()).listFiles((dir, name) -> name.matches("\\d+\\.html"));
        for (File file : files == null ? new File[0] : files) {
            documents.put(Integer.parseInt(file.getName().replace(".html", "")), file);
        }
        return documents;
    }

    /** Shows a cached document in a web view. */
    static void show(Context context, WebView webView, WISDefinitions$ProductType type, int identifier) {
        webView.loadUrl("file://" + getDocuments(context, type).get(identifier));
    }
}
