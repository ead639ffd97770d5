/*
 * Builds the application's dependency component on demand and injects the application's own fields
 * from it at startup. The component manager holds a supplier that creates the component with this
 * application as its context module. onCreate triggers injection, and the injected flag keeps it
 * to a single pass.
 */
package de.lorvanix;

import com.velrotor.reader.Application;

import context.AppContextModule;

import generated.Casts;
import generated.ComponentSource;

public abstract class ApplicationBase extends Application implements ComponentSource {

    public boolean injected = false;
    /**
     * The supplier builds a new component from a context module that wraps this application; the
     * Hilt manager decides when to call it.
     */
    public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
            new dagger.hilt.android.internal.managers.ApplicationComponentManager(
                    new dagger.hilt.android.internal.managers.ComponentSupplier() {
                        @Override
                        public Object get() {
                            return DaggerAppComponent
                                .newBuilder()
                                .contextModule(
                                    new AppContextModule(ApplicationBase.this))
                                .build();
                        }
                    });

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the superclass's startup code already sees injected
        // fields.
        injectIfNeeded();
        super.onCreate();;
    }

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    // Injects the application's fields once, through the generated component.
    public void injectIfNeeded() {
            if (!injected) {
                // The flag is set before inject runs, so a call made during injection skips a
                // second pass.
                injected = true;
                ((ApplicationFunkeInjector) generatedComponent()).inject(
                        (ApplicationFunke) Casts.cast(this));
            }
    }

}
