/*
 * Holds one shared palette, DEFAULT; the constructor is private, so no other set can be made.
 */
package avalon.clockvault.drawable.palette;

import java.util.Random;

/**
 * A fixed set of avatar colours; pickColor returns one of them at random.
 */
public class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette(new int[]{
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65});

    private final int[] colors;
    private final Random random = new Random();

    private ColorPalette(int[] colors) {
        this.colors = colors;
    }

    public int pickColor() {
        // nextInt(length) gives 0 to length - 1, so every colour is equally likely and repeats are
        // possible.
        return colors[random.nextInt(colors.length)];
    }
}
