package config;

public final class BuildConfig {
    /** Whether the web widgets of the weekly offers are shown. */
    public static final boolean weeklyLink = true;

    private BuildConfig() {}
}
