package browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import config.DocumentBrowserConfiguration;

/**
 * Stand-in for the Sollazo web-widget SDK's document browser: shows a document's web address in
 * a web view, following its links there.
 */
public final class DocumentBrowser {
    private WebView webView;
    private String url;

    public static DocumentBrowser builder() {
        return new DocumentBrowser();
    }

    public DocumentBrowser withActivity(Activity activity) { return this; }
    public DocumentBrowser withWebView(WebView webView) { this.webView = webView; return this; }
    public DocumentBrowser withConfiguration(DocumentBrowserConfiguration configuration) { return this; }
    public DocumentBrowser withUrl(String url) { this.url = url; return this; }

    @SuppressLint("SetJavaScriptEnabled")
    public void open() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
