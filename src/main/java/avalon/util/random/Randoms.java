/*
 * Wraps one shared java.util.Random to give bounded integers and random orderings of an integer
 * range.
 */
package avalon.util.random;

import java.util.Random;

/**
 * Random numbers for the lock-pattern captcha (PatternCodec.generateRandomPattern).
 */
public class Randoms {

    private static final Random RANDOM = new Random();

    /** A number in [0, n). */
    public static int randInt(int n) {
        // n must be positive, or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(n);
    }

    /** 0 .. end-1 in random order. */
    public static int[] shuffledIndices(int end) {
        return shuffledRange(0, end);
    }

    /** start .. end-1 in random order; empty when end <= start. */
    public static int[] shuffledRange(int start, int end) {
        if (end <= start) {
            return new int[0];
        }
        int[] values = new int[end - start];
        for (int i = 0; i < values.length; i++) {
            values[i] = start + i;
        }
        // Fisher–Yates shuffle: each position, going from the end, swaps with a random position at
        // or before it, so every order is equally likely. For example, the range 3..5 becomes some
        // permutation of {3, 4, 5}.
        for (int i = values.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
        return values;
    }
}
