/*
 * Small int helpers: matches and minusOne refuse 0 as input, and copyPrefix returns the first i
 * entries of DIGITS.
 */
package app.util2;

public abstract class IntArrays extends Object
{
    public static boolean matches(int i, int i2) {
        if (i != 0) {
            return i == i2;
        }
        // throw null raises a NullPointerException, so an argument of 0 never returns.
        throw null;
    }

    public static int minusOne(int i) {
        if (i != 0) {
            return i - 1;
        }
        throw null;
    }


    public static final int DIGITS[]=new int[]{1,2,3,4,5,6,7,8,9};

    /**
     * i must be 0 to 9: copyPrefix(3) returns {1,2,3}, while a larger or negative i throws.
     */
    public static int[] copyPrefix(int i) {
        int[] ds = new int[i];
        System.arraycopy(DIGITS, 0, ds, 0, i);
        return ds;
    }

}
