/*
 * Scrolls the view held by the given HorizontalScrollRunnable sideways by a fixed step, serving as
 * the delayed return half of that runnable's nudge.
 */
package app.drawing;

public class HorizontalScrollStepRunnable implements Runnable {

    public final int step;
    public final HorizontalScrollRunnable outer;

    public HorizontalScrollStepRunnable(HorizontalScrollRunnable parent, int s) {

        this.outer = parent;
        step = s;
    }

    @Override
    public void run() {

        outer.scrollView.scrollBy(step, 0);
    }
}
