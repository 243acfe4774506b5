/*
 * Builds new arrays by copying existing ones: int arrays are cloned, joined or extended by one
 * element, while grow and the four-argument insert work on any array type through
 * java.lang.reflect.Array. Each method returns a newly allocated array and leaves its inputs
 * unchanged.
 */
package unnamed;

import java.lang.reflect.Array;

public class ArrayUtils {
    public static int[] clone(int[] array) {
        return array == null ? null : array.clone();
    }

    public static int[] concat(int[] array, int... values) {
        // If values is also null, the result is null rather than an empty array.
        if (array == null) return clone(values);
        if (values == null) return clone(array);
        int[] results = new int[array.length + values.length];
        System.arraycopy(array, 0, results, 0, array.length);
        System.arraycopy(values, 0, results, array.length, values.length);
        return results;
    }

    public static int[] append(int[] array, int element) {
        // grow leaves the new last slot at 0 before it is overwritten, so {4,5} becomes {4,5,0},
        // then {4,5,element}.
        int[] results = (int[])grow(array, int.class);
        results[results.length - 1] = element;
        return results;
    }

    public static Object grow(Object array, Class<?> cls) {
        if (array != null) {
            int length = Array.getLength(array);
            // The copy keeps the source's component type; cls is used only when array is null.
            Object results = Array.newInstance(array.getClass().getComponentType(), length + 1);
            System.arraycopy(array, 0, results, 0, length);
            return results;
        } else {
            return Array.newInstance(cls, 1);
        }
    }

    @Deprecated
    public static int[] insert(int[] array, int index, int value) {
        return (int[])insert(array, index, Integer.valueOf(value), int.class);
    }

    public static Object insert(Object array, int index, Object value, Class<?> cls) {
        if (array == null) {
            if (index != 0) {
                throw new IndexOutOfBoundsException("Index: " + index + ", Length: 0");
            }
            Object results = Array.newInstance(cls, 1);
            Array.set(results, 0, value);
            return results;
        }

        int length = Array.getLength(array);
        // An index equal to length is allowed and appends the value at the end.
        if (index > length || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + length);
        }
        // The result takes its element type from cls, so cls must accept the source's elements for
        // arraycopy to succeed.
        Object results = Array.newInstance(cls , length + 1);
        System.arraycopy(array, 0, results, 0, index);
        Array.set(results, index, value);
        // Inserting 9 at index 1 into {4,5} copies {4}, sets 9, then shifts {5} to give {4,9,5}.
        if (index < length) {
            System.arraycopy(array, index, results, index + 1, length - index);
        }
        return results;
    }
}
