/*
 * Posted job that finishes a wheel scroll by settling back on the current item and reporting the
 * selection.
 */
package avalon.clockvault.clockvault.view;

class WheelScrollUpRunnable implements Runnable {
    final WheelView.ScrollHandler owner;
    private final int delta;
    private final int index;

    WheelScrollUpRunnable(WheelView.ScrollHandler handler, int delta, int index) {
        owner = handler;
        this.delta = delta;
        this.index = index;
    }

    // Snaps back to the current item and selects it.
    @Override
    public void run() {
        owner.wheel.smoothScrollTo(0, owner.wheel.initialY - delta);
        // Unlike the downward case there is no +1: index 6 with offset 2 selects 8.
        owner.wheel.selectedIndex = index + owner.wheel.offset;
        owner.wheel.notifySelectionChanged();
    }
}
