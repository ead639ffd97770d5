package generated;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Holds a generated component (the application holds the app component).
 */
public interface ComponentSource extends GeneratedComponentManager<Object> {
}
