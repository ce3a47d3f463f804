/*
 * Scrolls the owner's horizontal scroll view sideways by the stored offset when run, leaving the
 * vertical position unchanged.
 */
package app.drawing;

public class ScrollByRunnable implements Runnable{

    public final HorizontalScrollRunnable owner;
    public final int offset;

    public ScrollByRunnable(HorizontalScrollRunnable horizontalScrollRunnable, int offset) {
        this.owner = horizontalScrollRunnable;
        this.offset = offset;
    }

    @Override
    public void run() {
        owner.scrollView.scrollBy(offset, 0);
    }
}
