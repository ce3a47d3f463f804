package app.drawing;

import android.widget.HorizontalScrollView;

public class HorizontalScrollRunnable implements Runnable{

    public final HorizontalScrollView view;

    public HorizontalScrollRunnable(ToolClickListener toolClickListener, HorizontalScrollView scrollView) {
        this.view = scrollView;
    }

    @Override
    public void run() {
        int dif = -20;
        int y = 20;
        if (view.getScrollX() < 20) {
            view.scrollBy(y, 0);
        } else {
            dif = 20;
            y = -20;
            view.scrollBy(y, 0);
        }
        view.postDelayed(new ScrollByRunnable(this, dif), 50);
    }
}
