/*
 * Shows a brochure or publication in a web view, opening either a locally cached copy or the
 * remote URL. On first creation the URL, document identifier, product type and browser
 * configuration come from the launching intent. After recreation they come from the saved bundle
 * instead, and onSaveInstanceState writes them back under the same keys. A cached document is
 * opened only when the configuration allows offline use and the cache for that product type holds
 * the identifier. Otherwise DocumentBrowser loads the URL.
 */
package de.sollazo.weekliwebwidgets.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import browser.DocumentBrowser;

import config.DocumentBrowserConfiguration;

import de.sollazo.weekliwebwidgets.services.WISDefinitions$ProductType;

import documents.BrochureService;
import documents.DocumentCache;
import documents.PublicationService;

import java.util.HashMap;

import res.Ids;
import res.Layouts;

public class WISWebDocumentActivity extends AppCompatActivity {

    public String brochureUrl;
    public int identifier;
    /**
     * Stored as a raw int and mapped to WISDefinitions$ProductType each time it is used.
     */
    public int productType;
    public DocumentBrowserConfiguration documentConf;

    /**
     * Create the activity and show the UI based on the loaded data.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // Must precede the findViewById calls below, or the web view lookup finds nothing.
        setContentView(Layouts.activity_wis);

        if (savedInstanceState == null) {
            brochureUrl = getIntent().getStringExtra("brochureUrlTag");
            // Missing extras default to 0, and bundle getInt also yields 0 for a missing key, so
            // both paths agree.
            identifier = getIntent().getIntExtra("identifierTag", 0);
            productType = getIntent().getIntExtra("productTypeTag", 0);
            documentConf = getIntent().getParcelableExtra("documentBrowserConf");
        } else {
            // Keys must match those written in onSaveInstanceState; a null URL or configuration
            // was not saved and reads back as null.
            brochureUrl = savedInstanceState.getString("brochureUrlTag");
            identifier = savedInstanceState.getInt("identifierTag");
            productType = savedInstanceState.getInt("productTypeTag");
            documentConf = savedInstanceState.getParcelable("documentBrowserConf");
        }

        HashMap<Integer, Object> documentHashSet = DocumentCache.getDocuments(
                this,
                WISDefinitions$ProductType.fromValue(productType)
        );

        // A null configuration counts as offline not enabled, forcing the online path.
        boolean isConfiguredForThisProductType = false;
        if (documentConf != null) {
            isConfiguredForThisProductType = documentConf.isOfflineEnabled();
        }

        // Example: offline enabled and identifier 42 cached gives the offline branch; if 42 is not
        // cached, DocumentBrowser opens brochureUrl instead.
        if (documentHashSet.containsKey(identifier) && isConfiguredForThisProductType) {
            switch (WISDefinitions$ProductType.fromValue(productType)) {
                case WISProductTypeBrochure:
                    BrochureService.getInstance().open(
                            this,
                            (WebView) findViewById(Ids.web_view),
                            identifier
                    );
                    break;
                case WISProductTypePublication:
                    PublicationService.getInstance().open(
                            this,
                            (WebView) findViewById(Ids.web_view),
                            identifier
                    );
                    break;
                // A product type matching neither case opens nothing, leaving the web view empty.
                default:
                    break;
            }
        } else {
            DocumentBrowser.builder()
                    .withActivity(this)
                    .withWebView((WebView) findViewById(Ids.web_view))
                    .withConfiguration(documentConf)
                    .withUrl(brochureUrl)
                    .open();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null values are skipped rather than written to the bundle.
        if (brochureUrl != null) {
            outState.putString("brochureUrlTag", brochureUrl);
        }
        outState.putInt("identifierTag", identifier);
        outState.putInt("productTypeTag", productType);
        if (documentConf != null) {
            outState.putParcelable("documentBrowserConf", documentConf);
        }
        // Called after the puts, so the superclass saves its state alongside these values.
        super.onSaveInstanceState(outState);
    }
}
