package res;

/**
 * Stand-in for the Sollazo web-widget SDK's view ids, in its document screen (activity_wis).
 */
public final class Ids {
    public static final int web_view = de.berlinermorgenpost.android.R.id.web_view;
}
