/*
 * Unchecked cast to the type the call site infers; a wrong type fails only where the result is
 * used as that type.
 */
package generated;

public final class Casts {
    private Casts() {}

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }
}
