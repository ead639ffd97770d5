package inject;

import javax.inject.Provider;

/**
 * Provides instances of T; each generated provider says whether they are new or shared.
 */
public interface InstanceProvider<T> extends Provider<T> {
}
