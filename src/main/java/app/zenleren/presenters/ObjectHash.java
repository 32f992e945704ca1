/*
 * The hash is the slot array's hash times 31, plus the class's hash.
 */
package app.zenleren.presenters;

import java.util.Arrays;

public final class ObjectHash
{
    public static int hash(Class<?> recordClass, Object[] slots) {
        return Arrays.hashCode(slots) * 31 + recordClass.hashCode();
    }
}
