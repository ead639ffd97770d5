/*
 * Holds one empty marker interface for factory entries; the class cannot be instantiated.
 */
package entries;

public final class ViewModelEntries {
    private ViewModelEntries() {}

    public interface FactoryEntry {
    }
}
