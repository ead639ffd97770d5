package res;

/**
 * Stand-in for the Sollazo web-widget SDK's layouts; the SDK's document screen is the app's
 * resource activity_wis.
 */
public final class Layouts {
    public static final int activity_wis = de.berlinermorgenpost.android.R.layout.activity_wis;
}
