/*
 * Builds and launches a share chooser for an article or an RSS feed item. shareArticle stores the
 * article in static fields, fetches a token and builds a share URL on a pool thread, then on the
 * main thread stores that URL as sharedText and calls showShareChooser. showShareChooser collects
 * mail apps, then plain-text senders, then a clipboard entry, sorts them by label and opens a
 * dialog whose click goes through shareVia to launchShare. launchShare builds an explicit
 * ACTION_SEND intent: mail targets get a subject and body from fillShareExtras or fillMailExtras,
 * others get sharedText, and every launch is tracked. The static article, rssFeed, trackingType
 * and sharedText are shared by all instances, so the last caller to set them decides what is
 * shared.
 */
package com.velrotor.reader.ui.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.ui.ChooserArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Response;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ShareDialog {

    public static final String TAG = ShareDialog.class.getSimpleName();

    /**
     * Kept per instance so showShareChooser can skip building a second dialog while this one is
     * still showing.
     */
    public AlertDialog dialog;
    /**
     * Static state read by launchShare and the fill methods, so it must be set before the chooser
     * opens; in this class rssFeed is only cleared, by shareArticle.
     */
    public static Article article;
    public static AbstractTracker.Type trackingType;
    public static String sharedText;
    public static FullRSS rssFeed;

    public static String getTag() {
        return TAG;
    }

    /**
     * One chooser row; as an inner class it is built through a ShareDialog instance, as
     * createProvider and showShareChooser do.
     */
    public class ShareProvider {
        public String packageName;
        public String label;
        public String activityName;
        public Drawable icon;
        public boolean isMail;

        public ShareProvider(String packageName, CharSequence label, String activityName, Drawable icon, boolean isMail) {
            this.packageName = packageName;
            // A null label becomes an empty string, so equals, hashCode and the label sort never
            // meet a null label.
            this.label = label != null ? label.toString() : "";
            this.activityName = activityName;
            this.icon = icon;
            this.isMail = isMail;
        }

        public String getLabel() {
            return this.label;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Equality uses only packageName and label, ignoring activityName and isMail; since
         * createProvider labels by application, two activities of one package count as the same
         * provider and showShareChooser keeps only the first. packageName must not be null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShareProvider that = (ShareProvider) o;

            if (!packageName.equals(that.packageName)) return false;
            return label.equals(that.label);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal providers hash alike and the contains
            // checks stay consistent.
            int result = packageName.hashCode();
            result = 31 * result + label.hashCode();
            return result;
        }
    }

    /**
     * Returns null when the package manager cannot find the package, and callers skip null; the
     * label and icon are the application's, not the activity's.
     */
    public final ShareProvider createProvider(ResolveInfo info, boolean isMailProvider) {
        PackageManager pm = Application.getAppContext().getPackageManager();
        ShareProvider provider = null;

        String packageName = info.activityInfo.packageName;
        String activityName = info.activityInfo.name;
        try {
            provider = new ShareProvider(packageName, pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)), activityName, pm.getApplicationIcon(packageName), isMailProvider);
        } catch (PackageManager.NameNotFoundException e) {
            L.error(TAG, e.getMessage(), e);
        }
        return provider;
    }

    /**
     * Any package not listed, including the clipboard entry, maps to Unknown; mail targets never
     * come here because launchShare passes Mail directly. A null name would make the string switch
     * throw.
     */
    public static AbstractTracker.SharingTarget toSharingTarget(String packageName) {
        switch (packageName) {
            case "com.facebook.katana":
                return AbstractTracker.SharingTarget.Facebook;
            case "com.twitter.android":
                return AbstractTracker.SharingTarget.Twitter;
            case "com.linkedin.android":
                return AbstractTracker.SharingTarget.LinkedIn;
            case "com.google.android.apps.plus":
                return AbstractTracker.SharingTarget.GooglePlus;
            case "com.android.mms":
                return AbstractTracker.SharingTarget.SMS;
            default:
                return AbstractTracker.SharingTarget.Unknown;
        }
    }

    /**
     * Chooser clicks come through here; it behaves exactly like launchShare.
     */
    public static void shareVia(Activity activity, ShareProvider provider) {
        ShareDialog.launchShare(activity, provider);
    }

    public static void launchShare(Activity activity, ShareProvider provider) {
        // An article's mail waits for its token request, which must not block the main thread.
        if (provider.isMail && rssFeed == null && article != null && Looper.myLooper() == Looper.getMainLooper()) {
            // The re-run executes on a pool thread, where myLooper is not the main looper, so it
            // passes this check and continues below; the return keeps the main-thread call from
            // building a second intent.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> launchShare(activity, provider));
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setComponent(new ComponentName(provider.packageName, provider.activityName));
        shareIntent.setAction(Intent.ACTION_SEND);

        // Default type for non-mail targets; mail replaces it with text/html below, and
        // fillMailExtras sets it back to text/plain.
        shareIntent.setType("text/plain");

        shareIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );

        if (provider.isMail) {
            shareIntent.setType("text/html");
            if (rssFeed != null) {
                // A feed is checked before the article, so when both are set the mail shares the
                // feed; if neither is set the mail intent carries no subject or text.
                fillMailExtras(shareIntent);
            } else if (article != null) {
                fillShareExtras(activity, provider, shareIntent);
            }
            // The catalog lookup is null-guarded because article is null when only a feed is
            // shared.
            TrackingUtilities.INSTANCE.trackShare(article != null ? article.getCatalog() : null, article, rssFeed, trackingType, AbstractTracker.SharingTarget.Mail);
        } else {
            // Mail does not need this, it fills in its own
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
            TrackingUtilities.INSTANCE.trackShare(article != null ? article.getCatalog() : null, article, rssFeed, trackingType, toSharingTarget(provider.packageName));
        }

        // Setting both component and package keeps the intent explicit, so the chosen app opens
        // directly instead of a system chooser.
        shareIntent.setPackage(provider.packageName);

        // startActivity is posted to the UI thread because this method may be running on the pool
        // thread from the early branch above.
        activity.runOnUiThread(() -> activity.startActivity(shareIntent));
    }

    /**
     * Needs a non-null article and blocks while waiting for the token, which is why launchShare
     * moves mail shares off the main thread. It fills subject, HTML body and plain-text body from
     * string templates.
     */
    public static void fillShareExtras(final Activity activity, ShareProvider selected, Intent shareIntent) {
        final AppResources res = Application.getAppResources();
        String hostname = res.getString(R.string.share_hostname);

        AsyncTask<Void, Void, String> tokenTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String tokenUrl = URLHelper.addDefaults(Replace.in(res.getString(R.string.url_article_token)))
                        .replace("CUSTOMER", article.getCustomer())
                        .replace("ARTICLE_REF", article.getRefID())
                        .build().toString();
                Response response = null;
                try {
                    response = URLHelper.fetch(tokenUrl);
                    return response.body().string();
                } catch (IOException e) {
                    L.w(TAG, res.getFormattedString(R.string.error_fetching_url, tokenUrl));
                } finally {
                    Utils.closeQuietly(response);
                }
                return "";
            }
        };
        // The task runs on the pool and get waits at most 20 seconds; on timeout, interruption or
        // failure the token stays empty, as it does when the fetch itself fails.
        tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String tokenString = "";
        try {
            tokenString = tokenTask.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            L.error(TAG, e.getMessage(), e);
        }

        String url = "";

        // Without a token no share URL is built, so the URL placeholders below are filled with an
        // empty string and nothing is appended for Gmail.
        if (!TextUtils.isEmpty(tokenString)) {
            url = URLHelper.addDefaults(Replace.in(res.getString(R.string.url_article_share)))
                    .replace("HOSTNAME", hostname)
                    .replace("CUSTOMER", article.getCustomer())
                    .replace("CATALOG", article.getCatalogId())
                    .replace("ARTICLE_REF", article.getRefID())
                    .replace("EXTERNAL_ID", article.getExternalId())
                    .replace("TOKEN", tokenString)
                    .build().toString();
        }

        // Title and date stay empty when the article has no catalog, so the templates still get a
        // value for each placeholder.
        String publicationTitle = "";
        if (article.getCatalog() != null) {
            publicationTitle = article.getCatalog().getTitle();
        }

        String publicationDate = "";
        if (article.getCatalog() != null) {
            publicationDate = DateHelper.formatDate(article.getCatalog().getPublicationDate(), Application.getAppResources().getString(R.string.share_date_format));
        }

        String titleText = URLHelper.addDefaults(Replace.fromResource(R.string.share_article_subject))
                .replace("APP_NAME", res.getText(R.string.app_name))
                .replace("TITLE", article.getTitle())
                .replace("PUBLICATION_TITLE", publicationTitle)
                .replace("PUBLICATION_DATE", publicationDate)
                .build().toString();

        String messageText = URLHelper.addDefaults(Replace.fromResource(R.string.share_article_message))
                .replace("APP_NAME", res.getText(R.string.app_name))
                .replace("TITLE", article.getTitle())
                .replace("PUBLICATION_TITLE", publicationTitle)
                .replace("PUBLICATION_DATE", publicationDate)
                .replace("URL", url)
                .build().toString();

        String bodyText = URLHelper.addDefaults(Replace.fromResource(R.string.share_article_footer))
                .replace("APP_NAME", res.getText(R.string.app_name))
                .replace("TITLE", article.getTitle())
                .replace("PUBLICATION_TITLE", publicationTitle)
                .replace("PUBLICATION_DATE", publicationDate)
                .replace("URL", url)
                .build().toString();

        String content = article.getContent();

        StringBuilder sb = new StringBuilder(content);

        // Size in characters, setting the value reserved for text of article body.
        int MAX_SIZE = res.getInteger(R.integer.share_max_article_length);

        // A negative MAX_SIZE turns this limit off and values of 60000 or more leave it to the
        // hard cap below. With MAX_SIZE 500 and 800 characters of content, characters 500 onwards
        // are dropped and the 11-character ellipsis is appended, giving 511.
        if (MAX_SIZE > -1 && MAX_SIZE < 60000) {
            if (sb.length() > MAX_SIZE) {
                sb.delete(MAX_SIZE, sb.length());
                sb.append("...<br><br>");
            }
        }

        // This cap applies whatever the resource says: 70000 characters become the first 60000,
        // the ellipsis and the upper-cased size message, and the user also sees a toast.
        if (sb.length() > 60000) {
            sb.delete(60000, sb.length());
            sb.append("...<br><br>");
            sb.append(res.getString(R.string.share_size_exceeded).toUpperCase());

            Toast.makeText(activity, R.string.share_size_exceeded, Toast.LENGTH_LONG).show();
        }

        // The same HTML goes into EXTRA_HTML_TEXT and, rendered, into EXTRA_TEXT; getSubtitle and
        // getBlurb must not return null because their lengths are read directly.
        String htmlTitleText =
                "<html><body>"
                        + "<p>" + messageText + "</p>"

                        // SUB_TITLE - Will only display if not empty.
                        + (article.getSubtitle().length() > 0 ? "<p><h1>" + article.getSubtitle() + "</h1></p>" : "")

                        // TITLE
                        + "<p><h2><large>" + article.getTitle() + "</large></h2></p>"

                        // INTRO_TEXT - Will only display if not empty.
                        + (article.getBlurb().length() > 0 ? "<p><b><medium>" + article.getBlurb() + "</medium></b></p>" : "")
                        + "<small>" + sb.toString() + "</small>"
                        + "<br>"
                        + bodyText
                        + "<br>"
                        + "</body></html>";

        // Rendering drops the tags, giving the plain-text body for apps that ignore the HTML
        // extra.
        Spanned spanned = Html.fromHtml(htmlTitleText);

        String textPlain = spanned.toString();

        // Only for these two package names, and only when the footer template contains the URL
        // placeholder, is the share URL appended to the plain text.
        if (
                res.getString(R.string.share_article_footer).contains("[URL]") &&
                        (selected.packageName.equals("com.google.android.gm") ||
                                (selected.packageName.equals("com.google.android.apps.inbox")))
        ) {
            textPlain = textPlain + url;
        }

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleText);
        shareIntent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, htmlTitleText);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textPlain);
    }

    /**
     * Builds the feed's mail from its title and link and needs rssFeed to be set; it sets
     * text/plain because no HTML extra is added, overriding the text/html chosen in launchShare.
     */
    public static void fillMailExtras(Intent shareIntent) {
        final String appName = Application.getAppResources().getString(R.string.app_name);
        final String mailTitleText = Replace.fromResource(R.string.share_rss_subject)
                .replace("NEWS_FROM", Application.getAppResources().getString(R.string.news_from))
                .replace("APP_NAME", appName)
                .replace("TITLE", rssFeed.getTitle())
                .build().toString();

        final String mailText = Application.getAppResources().getFormattedString(R.string.share_rss_text, appName) + "\n\n" + rssFeed.getTitle() + "\n" + rssFeed.getLink();

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitleText);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
    }

    public static Article getArticle() {
        return article;
    }

    public static void setSharedText(String text) {
        sharedText = text;
    }

    /**
     * When reached from shareArticle this runs on the main thread, after sharedText already holds
     * the share URL.
     */
    public final void showShareChooser(final Activity activity) {
        PackageManager pm = Application.getAppContext().getPackageManager();

        final List<ShareProvider> providers = new ArrayList<>();

        //Add apps handling mailto first
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse("mailto:"));
        // Mail handlers are added first, so an app that also handles text/plain keeps its isMail
        // entry and its later duplicate is dropped.
        for (ResolveInfo info : pm.queryIntentActivities(mailIntent, 0)) {
            ShareProvider app = createProvider(info, true);
            if (app != null && !providers.contains(app)) {
                providers.add(app);
            }
        }

        //Add all apps available for types of plain text (we need to prevent multiples)
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        for (ResolveInfo info : pm.queryIntentActivities(shareIntent, 0)) {
            ShareProvider app = createProvider(info, false);
            if (app != null && !providers.contains(app)) {
                providers.add(app);
            }
        }

        //Add chooser item for clipboard
        ShareProvider selfApp = new ShareProvider(Application.getAppContext().getPackageName(), Application.getAppResources().getString(R.string.copy_to_clipboard), "com.velrotor.reader.ui.ShareToClipboardActivity", Application.getAppResources().getDrawable(R.drawable.ic_clipboard), false);
        // The clipboard entry is always added, so the list holds at least one item when the size
        // checks below run.
        providers.add(selfApp);

        // With only the clipboard entry the dialog is skipped and that entry is launched directly.
        if (providers.size() > 1) {
            // Sort by label
            Collections.sort(providers, new Comparator<ShareProvider>() {
                @Override
                public int compare(ShareProvider lhs, ShareProvider rhs) {
                    // String.compareTo is case-sensitive, so a label starting with Z sorts before
                    // one starting with a lowercase g.
                    return lhs.label.compareTo(rhs.label);
                }
            });

            ChooserArrayAdapter chooserProvidersAdapter = new ChooserArrayAdapter(Application.getAppContext(), R.layout.chooser_list_item, providers);

            // No dialog is built for a missing or finishing activity, or while this instance's
            // dialog is showing, so repeated shares do not stack dialogs.
            if (activity != null && !activity.isFinishing() && (dialog == null || !dialog.isShowing())) {
                dialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                        .setTitle(Application.getAppResources().getString(R.string.share_via))
                        .setAdapter(chooserProvidersAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a position in the sorted list, the same order the
                                // adapter displays.
                                shareVia(activity, providers.get(which));
                            }
                        })
                        .create();

                dialog.show();
            }
        } else if (providers.size() == 1) {
            launchShare(activity, providers.get(0));
        }
    }

    /**
     * Resets the shared state to this article before the background work, so mail and tracking in
     * launchShare see the article and not an earlier feed.
     */
    public void shareArticle(final Activity activity, Article article) {
        trackingType = AbstractTracker.Type.Article;
        rssFeed = null;
        ShareDialog.article = article;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String ssoToken = null;

                // Offline, the task returns an empty string, so non-mail targets receive empty
                // text.
                if (!NetworksUtility.isOffline()) { // if there is internet connection
                    final AppResources res = Application.getAppResources();
                    String tokenUrl = URLHelper.addDefaults(Replace.in(res.getString(R.string.url_article_token)))
                            .replace("CUSTOMER", article.getCustomer())
                            .replace("ARTICLE_REF", article.getRefID())
                            .build().toString();
                    Response response = null;
                    try {
                        response = URLHelper.fetch(tokenUrl);
                        ssoToken = response.body().string();
                    } catch (IOException e) {
                        L.w(getTag(), res.getFormattedString(R.string.error_fetching_url, tokenUrl));
                    } finally {
                        Utils.closeQuietly(response);
                    }

                    // The share URL embeds the token fetched here; a mail target fetches a token
                    // again in fillShareExtras and builds its own URL.
                    String hostname = res.getString(R.string.share_hostname);
                    String url = URLHelper.addDefaults(Replace.in(res.getString(R.string.url_article_share)))
                            .replace("HOSTNAME", hostname)
                            .replace("CUSTOMER", article.getCustomer())
                            .replace("CATALOG", article.getCatalogId())
                            .replace("ARTICLE_REF", article.getRefID())
                            .replace("EXTERNAL_ID", article.getExternalId())
                            .replace("TOKEN", ssoToken)
                            .build().toString();
                    return url;
                } else {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String url) {
                // onPostExecute runs on the main thread, so sharedText is set before the chooser
                // dialog is created there.
                setSharedText(url);
                showShareChooserFrom(ShareDialog.this, activity);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Lets the anonymous task reach the instance method through ShareDialog.this.
     */
    public static void showShareChooserFrom(ShareDialog instance, Activity activity) {
        instance.showShareChooser(activity);
    }
}
