/*
 * Declares keyed write operations on a store, each taking a key and a value.
 */
package data;

public interface StorageWriter {

    void put(String key, String value);
    void remove(String key, String value);
    void update(String key, String value);

}
