/*
 * Smoothly scrolls the wheel vertically to the y offset of item position: position 4 with
 * itemHeight 60 targets y 240.
 */
package avalon.clockvault.clockvault.view;

class WheelScrollRunnable implements Runnable {
    final WheelView wheel;
    private final int position;

    WheelScrollRunnable(WheelView wheel, int position) {
        this.wheel = wheel;
        this.position = position;
    }

    @Override
    public void run() {
        wheel.smoothScrollTo(0, position * wheel.itemHeight);
    }
}
