/*
 * Posted job that finishes a wheel scroll by moving one item further and reporting the new
 * selection.
 */
package avalon.clockvault.clockvault.view;

class WheelScrollDownRunnable implements Runnable {
    private final int delta;
    private final int index;
    final WheelView.ScrollHandler owner;

    WheelScrollDownRunnable(WheelView.ScrollHandler handler, int delta, int index) {
        this.owner = handler;
        this.delta = delta;
        this.index = index;
    }

    // Snaps to the following item and selects it.
    @Override
    public void run() {
        // Example: initialY 300, delta 20 and itemHeight 50 give a target of 330; index 6 with
        // offset 2 selects 9.
        owner.wheel.smoothScrollTo(0, owner.wheel.initialY - delta + owner.wheel.itemHeight);
        owner.wheel.selectedIndex = index + owner.wheel.offset + 1;
        owner.wheel.notifySelectionChanged();
    }
}
