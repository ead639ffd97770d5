package splitinstall;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class InstallRequestRunnable implements Runnable {
    private final SplitInstallManagerImpl manager;
    private final SplitInstallRequest request;

    public InstallRequestRunnable(SplitInstallManagerImpl manager, SplitInstallRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        // Everything asked for is on the device already: the session is installed at once.
        SplitInstallManagerImpl.getSessionRegistry(manager).notify(new SplitInstallSessionState(0, 5, 0, 0, 0,
                request.getModuleNames(), SplitInstallManagerImpl.toLanguageTagList(request.getLanguages()), null, null));
    }
}
