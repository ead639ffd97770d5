/*
 * Holds two empty marker interfaces, for activity and fragment entries; the class cannot be
 * instantiated.
 */
package entries;

public final class ScreenEntries {
    private ScreenEntries() {}

    public interface ActivityEntry {
    }

    public interface FragmentEntry {
    }
}
