package context;

import android.app.Application;

/**
 * Provides the application context to the app component.
 */
public final class AppContextModule {
    private final Application application;

    public AppContextModule(Application application) {
        this.application = application;
    }

    public Application provideApplication() {
        return application;
    }
}
