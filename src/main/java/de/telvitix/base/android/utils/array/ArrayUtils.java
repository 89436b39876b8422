package de.telvitix.base.android.utils.array;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains some methods to be used with arrays.
 */
public class ArrayUtils {

    /**
     * Merges multiple arrays and return the merged {@link java.util.Collection}. If there are no results the return value will be null.
     *
     * @param arrays   Array that should be merged with the given arrays.
     * @param <T> Type of the arrays that should be merged.
     * @return Returns all given arrays merged in {@link java.util.ArrayList} or null if there are no results.
     */
    public static <T> ArrayList<T> merge(T[]... arrays) {
        ArrayList<T> result = new ArrayList<T>();

        // A null array among the arguments throws NullPointerException. Null elements are kept.
        for (T[] array : arrays) {
            for (T entry : array) {
                result.add(entry);
            }
        }

        // An empty result, from no arrays or only empty ones, comes back as null, so callers must
        // check for null rather than isEmpty.
        if (result.size() == 0) {
            result = null;
        }

        return result;
    }

    /**
     * @see #merge(Object[][])
     */
    public static <T> ArrayList<T> merge(Collection<T[]> arrays) {
        ArrayList<T> result = new ArrayList<T>();

        for (T[] array : arrays) {
            for (T entry : array) {
                result.add(entry);
            }
        }

        if (result.size() == 0) {
            result = null;
        }

        return result;
    }
}
