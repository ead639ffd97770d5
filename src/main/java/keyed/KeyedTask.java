/*
 * Adds a final key, fixed when the task is built, to a BaseTask.
 */
package keyed;

import tasks.BaseTask;

public abstract class KeyedTask<K, T> extends BaseTask<T> {
    public final K key;

    public KeyedTask(K aKey) {
        key = aKey;
    }
}
