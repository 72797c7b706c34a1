/*
 * Moves a DotsProgressBar's highlighted dot back and forth one position per tick, then repaints
 * the bar and reschedules itself after 300 ms through the bar's handler.
 */
package avalon.clockvault.clockvault;

class DotsAnimator implements Runnable {
    final DotsProgressBar bar;

    DotsAnimator(DotsProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.activeDot += bar.step;
        if (bar.activeDot < 0) {
            bar.activeDot = 1;
            bar.step = 1;
        } else if (bar.activeDot > bar.dotCount - 1) {
            // With dotCount 4, passing index 3 turns back to 2; with a single dot, index 0
            // repeats.
            if (bar.dotCount - 2 >= 0) {
                bar.activeDot = bar.dotCount - 2;
                bar.step = -1;
            } else {
                bar.activeDot = 0;
                bar.step = 1;
            }
        }

        bar.invalidate();
        bar.handler.postDelayed(bar.animator, 300);
    }
}
