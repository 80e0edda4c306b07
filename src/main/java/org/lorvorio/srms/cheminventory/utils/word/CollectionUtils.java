/*
 * Null-tolerant emptiness checks: null counts as empty, so isNotEmpty(null) returns false.
 */
package org.lorvorio.srms.cheminventory.utils.word;

import java.util.Collection;

public class CollectionUtils {

    /**
     * null 视为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
