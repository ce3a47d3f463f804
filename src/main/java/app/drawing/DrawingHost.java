package app.drawing;

/*
 * The canvas as the back-ends see it: the number of the drawing now shown, which changes with
 * each new canvas so that strokes meant for an older drawing can be dropped.
 */

public interface DrawingHost
{
    long getDrawingNum();
}
