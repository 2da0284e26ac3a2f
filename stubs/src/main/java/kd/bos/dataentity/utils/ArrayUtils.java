package kd.bos.dataentity.utils;

/**
 * Stand-in for the platform's array utility: lookups over an Object array (a null array holds
 * nothing).
 */
public class ArrayUtils {

    public static int indexOf(Object[] array, Object objectToFind) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (objectToFind == null ? array[i] == null : objectToFind.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object objectToFind) {
        return indexOf(array, objectToFind) != -1;
    }
}
