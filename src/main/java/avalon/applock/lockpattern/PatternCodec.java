/*
 * Converts lock patterns between cell lists, compact strings and hex hashes, and makes random
 * patterns. Each cell becomes one number in 0..8, column + row * 3. toPatternString turns the list
 * into a string with one character per cell. parsePattern reverses that, and hashPattern hashes
 * the string form. generateRandomPattern walks from a random start cell to nearby unused cells
 * until the requested length is reached.
 */
package avalon.applock.lockpattern;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import avalon.util.random.Randoms;

public class PatternCodec {

    private static final String TAG = PatternCodec.class.getName();

    private PatternCodec() {
    }

    @SuppressWarnings("rawtypes")
    public static String toPatternString(List pattern) {
        if (pattern != null) {
            final int length = pattern.size();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                CLockPatternView.Cell cell = (CLockPatternView.Cell) pattern.get(i);
                bytes[i] = (byte) (cell.column + cell.row * 3);
            }
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Should never happen.
            }
        }
        return "";
    }

    @SuppressWarnings({"unchecked"})
    public static ArrayList generateRandomPattern(int size) {
        if (size <= 0 || size > 9)
            throw new IndexOutOfBoundsException("`size` must be in range [1, `LockPatternView.MATRIX_SIZE`]");
        List<Integer> integerPattern = PatternLists.newList();
        int lastIndex = Randoms.randInt(9);
        integerPattern.add(lastIndex);
        while (integerPattern.size() < size) {
            final int x = lastIndex / 3;
            final int y = lastIndex % 3;
            final int maxDistance = Math.max(Math.max(x, 3 - x), Math.max(y, 3 - y));
            // -1 marks that nothing has been found yet. Each side's loop resets it after a used
            // cell, so a value >= 0 after the switch always means a free cell.
            lastIndex = -1;
            // Search rings of growing distance around the last cell, in random direction order,
            // for a cell that is not used yet.
            search:
            for (int distance = 1; distance <= maxDistance; distance++) {
                final int left = x - distance;
                final int top = y - distance;
                final int right = x + distance;
                final int bottom = y + distance;
                for (int direction : Randoms.shuffledIndices(4)) {
                    switch (direction) {
                        case 0:
                            if (left >= 0) {
                                for (int i : Randoms.shuffledRange(Math.max(0, top), Math.min(3, bottom + 1))) {
                                    lastIndex = i + left * 3;
                                    if (!integerPattern.contains(lastIndex))
                                        break;
                                    lastIndex = -1;
                                }
                            }
                            break;
                        case 1:
                            if (bottom < 3) {
                                for (int i : Randoms.shuffledRange(Math.max(0, left + 1), Math.min(3, right + 1))) {
                                    lastIndex = i * 3 + bottom;
                                    if (!integerPattern.contains(lastIndex))
                                        break;
                                    lastIndex = -1;
                                }
                            }
                            break;
                        case 2:
                            if (right < 3) {
                                for (int i : Randoms.shuffledRange(Math.max(0, top), Math.min(3, bottom))) {
                                    lastIndex = i + right * 3;
                                    if (!integerPattern.contains(lastIndex))
                                        break;
                                    lastIndex = -1;
                                }
                            }
                            break;
                        case 3:
                            if (top >= 0) {
                                for (int i : Randoms.shuffledRange(Math.max(0, left + 1), Math.min(3, right))) {
                                    lastIndex = i * 3 + top;
                                    if (!integerPattern.contains(lastIndex))
                                        break;
                                    lastIndex = -1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // The labeled break leaves both the side loop and the distance loop once a
                    // cell is found, so the nearest ring wins.
                    if (lastIndex >= 0)
                        break search;
                }
            }
            integerPattern.add(lastIndex);
        }
        ArrayList pattern = PatternLists.newList();
        for (int cellInteger : integerPattern)
            pattern.add(CLockPatternView.Cell.of(cellInteger));
        return pattern;
    }

    /**
     * Each UTF-8 byte b gives back its two coordinates as b / 3 and b % 3, e.g. byte 5 gives 1 and
     * 2, the reverse of toPatternString. An empty string gives an empty list.
     */
    public static List parsePattern(String patternString) {
        List pattern = PatternLists.newList();
        try {
            for (byte b : patternString.getBytes("UTF-8"))
                pattern.add(CLockPatternView.Cell.of(
                        b / 3, b % 3));
        } catch (UnsupportedEncodingException e) {
            // Should never happen.
        }
        return pattern;
    }

    @SuppressWarnings("rawtypes")
    public static String hashPattern(List pattern) {
        String hashedPattern = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] input = toPatternString(pattern).getBytes("UTF-8");
            md.update(input);
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            hashedPattern = String.format(null, "%0" + (digest.length << 1) + "x", new Object[]{bigInt}).toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Should never happen.
        }
        return hashedPattern;
    }
}
