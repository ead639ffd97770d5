package splitinstall;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class BuilderArgs {
    private BuilderArgs() {}
}
