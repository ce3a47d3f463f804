/*
 * Holds a collaborative drawing in three full-size bitmaps: the back bitmap keeps committed
 * pixels, the front bitmap is the back bitmap plus the pending tools drawn over it, and the inet
 * bitmap is filled with pieces received through drawRemoteBitmap. A background AnimationRunnable
 * steps the tools about every 10 ms, drops idle tools and posts invalidates. onDraw then rebuilds
 * the front buffer with drawAllTools and composites the layers through the ViewPortal's srcRect
 * and dstRect. Where both viewLock and the tools monitor are held, viewLock is taken first;
 * bufferLock guards the bitmaps and is the only lock drawRemoteBitmap takes. Network-facing calls
 * carry a drawing number, and calls for any other drawing are ignored. Saving (PNG file,
 * MediaStore, raw pixel dumps, Bundle state) and static HSL colour helpers complete the class.
 */
package com.jallelio.drawportal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import c.c.e.o.d_2;
import app.drawing.BaseWorker;
import app.drawing.DrawingHost;
import app.drawing.MediaScanner;
import app.drawing.ViewPortal;
import app.drawing.BlurPaint;
import app.drawing.PendingSaveTask;
import app.drawing.DrawTool2;
import app.drawing.LabelOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CanvasView extends View implements DrawingHost {

    /**
     * Background worker created and started by the constructor; onTouchEvent sets its
     * redrawPending, and setToolsPaused and restoreState write its paused flag.
     */
    public AnimationRunnable animationRunnable;

    // canvas view keeps track by drawingNum
    public d_2 logger;

    /**
     * Identifies the drawing now on screen. It starts as a random value from 0 to 999 and is
     * replaced by onNewCanvas or restoreState. addDirtyRect, drawRemoteBitmap and copyFrontRect
     * return early when the number they are given differs, so work for a replaced canvas is
     * discarded.
     */
    public AtomicLong drawingNum;

    /**
     * Set to true only after createBuffers has allocated all three bitmaps. While it is false,
     * onSizeChanged allocates buffers and readBuffers refuses to read. restoreState copies it from
     * the bundle without restoring any bitmaps.
     */
    public boolean canvasCreated;

    /**
     * When true, the next onSizeChanged refits the portal to the screen instead of keeping the old
     * centre point, and then clears the flag.
     */
    public boolean needsRebuild;

    // the tools
    public final ArrayList<DrawTool2> tools;
    /**
     * Index of the active tool in tools. Every user of the index checks that it lies from 0 to
     * size-1. The animation loop decrements it when it removes a tool in front of it, so it keeps
     * naming the same tool.
     */
    public int currentToolIndex;

    // committed drawing plus the tools drawn on top of it
    public Bitmap frontBitmap;
    public Canvas frontCanvas;

    // committed drawing, copied into the front buffer where dirty
    public Bitmap backBitmap;
    public Canvas backCanvas;

    // partner's layer, filled from the network
    public Bitmap inetBitmap;
    public Canvas inetCanvas;

    /**
     * Square preview bitmap, 50 dp on each side, that drawBrushPreview redraws with a circle of
     * the current brush; getBrushBitmap exposes it.
     */
    public Bitmap brushBitmap;
    public Canvas brushCanvas;
    /**
     * Copied from currentPaint in the constructor; drawBrushPreview copies colour, alpha and blur
     * into it again before each preview.
     */
    public BlurPaint brushPaint;
    /**
     * Gray 1 px stroke that drawBrushPreview draws around the preview circle when the brush is
     * mostly transparent or pure white.
     */
    public BlurPaint brushOutlinePaint;

    /**
     * The user's brush settings. Each setBrush* method updates this paint and passes the same
     * value to the current tool, if there is one. restoreState replaces it with the paint stored
     * in the bundle.
     */
    public BlurPaint currentPaint;

    // used to blit across rects quickly.
    public Paint copyPaint;
    public Paint grayPaint;
    /**
     * SRC-mode fill with a transparent colour. drawRemoteBitmap paints it over a region of the
     * inet layer, which replaces the pixels including their alpha, so old partner pixels under
     * transparent parts of a new piece do not remain.
     */
    public Paint clearPaint;
    public Paint defaultPaint;
    /**
     * Alpha 128; onDraw uses it for the upper layer when portal.screenReady (the alpha-blend
     * setting) is on.
     */
    public Paint translucentPaint;

    /**
     * Holds the screen and buffer geometry, the dirty, invalid and pending rect lists, and the
     * session flags that onDraw and renderDrawing read: collecting (network session), enabled (my
     * layer on top) and screenReady (alpha blend).
     */
    public ViewPortal portal;

    /**
     * Label for the region the partner last drew. drawRemoteBitmap grows labelRect and stamps the
     * time, and onDraw empties the label once it is older than 2000 ms.
     */
    public LabelOverlay partnerOverlay;

    /**
     * Buffer size read from the bundle by restoreState; readBuffers recreates the buffers at this
     * size before it reads pixels into them.
     */
    public int savedWidth;
    public int savedHeight;
    /**
     * Screen size from the previous onSizeChanged, used to find the drawing point that was at the
     * old screen centre when re-zooming.
     */
    public int oldScreenWidth;
    public int oldScreenHeight;

    /**
     * Outer lock for portal state and for tool handling; the tools list monitor is taken inside
     * it.
     */
    public final Object viewLock = new Object();
    /**
     * Guards the bitmap buffers while they are created, composited, dumped, or written by the
     * network side.
     */
    public final Object bufferLock = new Object();
    /**
     * Guards mainCallbacks between setMainCallbacks and the animation thread's pending-save
     * notification.
     */
    public final Object callbackLock = new Object();

    /**
     * Copied into messagesEnabled of every tool added by setTool or restoreState; setToolTips also
     * pushes it to the existing tools.
     */
    public boolean toolTips;

    // allow main to interact with the view
    public MainCallbacks mainCallbacks;

    // Callbacks for the parent activity.
    public interface MainCallbacks
    {
        void onInviteDialogClosed();

        void onCollision();

        void redrawCanvas();

        void showToggleMessage(boolean on);

        void updateMenuOrientation();
    }

    /**
     * Loop that keeps tools animating and the view redrawing. On each pass, holding viewLock and
     * then the tools monitor, it removes non-current tools with nothing left to draw and steps
     * each visible tool whose mode divides the pass counter. Every third pass it posts an
     * invalidate if anything changed. When the "some tool still has drawing pending" state
     * changes, it posts a PendingSaveTask to the UI thread. It sleeps 10 ms between passes until
     * stopRequested is set.
     */
    public static class AnimationRunnable extends BaseWorker
    {
        // used to interact.
        public final WeakReference<CanvasView> viewRef;
        /**
         * Set by tool steps on this thread and by onTouchEvent on the UI thread; it is cleared
         * only when an invalidate is actually posted.
         */
        public boolean redrawPending;

        /**
         * When true, tools that can draw are not stepped; tools that cannot draw keep animating.
         */
        public AtomicBoolean paused;

        public AnimationRunnable(CanvasView view)
        {
            super();
            // A weak reference so the worker does not keep the view alive; a pass whose view has
            // been collected does no work, but the loop keeps running until a stop is requested.
            viewRef = new WeakReference<CanvasView>(view);
            paused = new AtomicBoolean(false);
        }

        @Override
        public void run()
        {
            super.run();

            d_2 logger = d_2.b();

            logger.c("AnimationRunnable start");

            CanvasView.getRefreshRate();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // Pass counter. A tool with mode 1 steps every pass, and one with mode 3 steps on
            // passes 0, 3, 6 and so on, which is about every 30 ms plus work time with the 10 ms
            // sleep.
            int loopNum = 0;
            // Result of the previous pass, so the UI is told only when the pending state flips,
            // not on every pass.
            boolean lastToolsPending = false;

            // keep going until you're asked to quit.
            while( !stopRequested )
            {
                if( !chill() )
                    return;

                // get a pointer to the object
                final CanvasView view = viewRef.get();

                // if its good
                if( view!=null )
                {
                    boolean toolsPending = false;

                    synchronized(view.viewLock)
                    {
                        synchronized ( view.tools )
                        {
                            int t = 0;
                            // A suspended worker stops walking the list partway and resumes on a
                            // later pass.
                            while( t<view.tools.size() && !suspended )
                            {
                                if (stopRequested)
                                    return;

                                DrawTool2 tool = view.tools.get(t);

                                // drop tools that aren't current and have nothing left to draw
                                if (t != view.currentToolIndex && !tool.isDirty())
                                {
                                    tool.clearHistory();
                                    // remove(t) moves the next tool into slot t, so the loop
                                    // continues without t++ to examine that tool.
                                    view.tools.remove(t);
                                    logger.a.d("CVnumtools", Integer.toString(view.tools.size()));

                                    // Keeps the index on the same tool. Example: with [A,B,C] and
                                    // current 2 (C), removing A leaves [B,C], and the index
                                    // becomes 1.
                                    if (t < view.currentToolIndex)
                                    {
                                        view.setToolIndex(view.currentToolIndex - 1);
                                    }

                                    continue;
                                }

                                // if the tool is visible and ready to draw
                                if (tool.visible)
                                {
                                    // A visible tool that can draw and is still dirty counts as
                                    // unfinished work for the pending-save notification.
                                    if( tool.canDraw() && tool.isDirty() )
                                    {
                                        toolsPending = true;
                                    }
                                    if( loopNum % tool.mode == 0 )
                                    {
                                        // Pausing holds back only tools that can draw; other tools
                                        // still step.
                                        if( !tool.canDraw() || !paused.get() )
                                        {
                                            if( tool.step() )
                                            {
                                                redrawPending = true;
                                            }
                                        }
                                    }
                                }
                                t++;
                            }
                        }

                        // Redraws are batched to every third pass, about 30 ms, no matter how many
                        // steps reported changes.
                        if( loopNum % 3 == 0 )
                        {
                            if ( redrawPending || view.portal.dirty )
                            {
                                view.postInvalidate();
                                redrawPending = false;
                            }
                        }
                    }

                    // Only a change in state notifies the activity. The callback is read under
                    // callbackLock so it cannot be swapped mid-use, and lastToolsPending is
                    // updated even when no callback is set.
                    if( lastToolsPending!=toolsPending )
                    {
                        synchronized ( view.callbackLock ) {
                            if( view.mainCallbacks!=null)
                            {
                                MainActivity m = (MainActivity)view.mainCallbacks;
                                m.runOnUiThread(new PendingSaveTask(m));
                            }
                            lastToolsPending = toolsPending;
                        }
                    }
                }

                if( !chill() )
                    return;

                loopNum++;

                // An interrupt ends the loop only if a stop was requested; otherwise the loop
                // simply continues with the next pass.
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    if (stopRequested)
                    {
                        break;
                    }
                }
            }
        }


    }


    /**
     * Called with a region to mark invalid. Calls for another drawing number, and null rects, are
     * ignored; otherwise the rect goes to the portal under viewLock.
     */
    public void addDirtyRect(long drawingNum,Rect dirtyRect)
    {
        if( this.drawingNum.get() != drawingNum || dirtyRect == null )
        {
            return;
        }
        synchronized (viewLock) {
            portal.addInvalidRect(dirtyRect);
        }

    }

    /**
     * Switches to a new drawing and reallocates the buffers at w x h without recovery. Sizes out
     * of range throw, and a failed allocation returns false, leaving the old buffers already
     * released and the new number already set. Tools are cleared and the portal refitted only when
     * allocation succeeds.
     */
    public void onNewCanvas(long drawingNum,int w,int h)
    {
        logger.c("CanvasView ClientNewCanvas - drawnum: " + drawingNum + "wh: " + w + " x " + h);
        synchronized( viewLock )
        {
            synchronized( tools )
            {

                // The number changes first, so network calls for the previous drawing are dropped
                // from this point on.
                setDrawNum(drawingNum);

                if( createBuffers(w,h,false) )
                {
                    // clear tools
                    tools.clear();
                    logger.a.d("CVnumtools",Integer.toString(tools.size()));

                    portal.reset();
                    portal.fitToScreen();

                    invalidate();
                }
            }
        }
    }

    /**
     * Keeps only the current tool and discards the others. The current tool is reset (deactivate,
     * clear history, reattach context and portal listener, reactivate, onCleared), every other
     * tool's history is cleared, and the kept tool becomes index 0 before the front buffer is
     * redrawn. Example: [A,B,C] with current 1 becomes [B] with current 0.
     */
    public void commitTools()
    {
        logger.c("CanvasView CommitTools ");
        synchronized( viewLock )
        {
            synchronized( tools )
            {
                DrawTool2 tool2 = null;

                if( tools.size()>0 && currentToolIndex>=0 && currentToolIndex<tools.size())
                {
                    tool2 = tools.get(currentToolIndex);
                    tool2.deactivate();
                    tool2.clearHistory();
                    tool2.attachContext(getContext());
                    tool2.setListener(portal);
                    tool2.setActive(true);
                    tool2.onCleared();
                    // Removed before the loop below, so its history is not cleared a second time
                    // after onCleared.
                    tools.remove(currentToolIndex);
                    logger.a.d("CVnumtools",Integer.toString(tools.size()));

                }

                for( DrawTool2 t : tools )
                    t.clearHistory();

                tools.clear();
                logger.a.d("CVnumtools",Integer.toString(tools.size()));

                if( tool2!=null )
                {
                    tools.add(tool2);
                    logger.a.d("CVnumtools", Integer.toString(tools.size()));
                    logger.a.d("CVtoolserial", Integer.toString(tool2.getToolSerial()));
                }

                setToolIndex(0);

                drawAllTools();
            }
        }
    }

    /**
     * slot is a softness from 0 to 100 (clamped by setBrushSoftness), and the blur radius is
     * strokeWidth * slot / 200. Example: width 20 and slot 50 give radius 5. Slot 0 turns blur
     * off.
     */
    public void updateBrushStroke()
    {
        if( currentPaint.slot>0 )
        {
            currentPaint.setBlurRadius(currentPaint.getStrokeWidth() * currentPaint.slot / 200.0f);
        }
        else
        {
            currentPaint.setBlurEnabled(false);
        }
    }

    /**
     * Rebuilds the changed parts of the front buffer. First, the bounds of each drawable handle of
     * every pending tool are added as dirty rects and merged. Next, each pending handle that
     * cannot draw yet but overlaps a dirty rect is added and reported through onChange. Then the
     * back buffer is copied over each dirty rect, the pending tools draw on top, and the portal's
     * dirty flag is cleared. Callers hold viewLock and the tools monitor, as onDraw and
     * commitTools do.
     */
    public final void drawAllTools()
    {

        boolean reCheckNeeded = false; // check whether moving invalidated a rect we drew previously

        ArrayList<Rect> rects = portal.dirtyRects;

        // first add a rect for all the tool parts that need drawing
        for( DrawTool2 tool2 : tools )
        {
            if( tool2.isPending() )
            {
                int handleCount = tool2.getHandleCount();
                for( int handleIndex=0; handleIndex<handleCount; handleIndex++ )
                {
                    if (tool2.canDrawAt(handleIndex))
                    {
                        portal.addDirtyRect( tool2.getBounds(handleIndex) );
                    }
                }
            }
        }

        portal.mergeDirtyRects();

        // parts that aren't drawn yet but overlap a dirty rect get drawn too,
        // then the check starts over
        for( int n=0; n<tools.size(); n++ )
        {
            // After a rect is added, the scan starts again from the first tool, because the larger
            // dirty area may now overlap handles already checked. The n-- below plus the loop's
            // n++ leave n unchanged until it is reset here.
            if( reCheckNeeded )
            {
                n = 0;
                reCheckNeeded = false;
            }

            DrawTool2 tool2 = tools.get(n);

            if( tool2.isPending() )
            {

                int handleCount = tool2.getHandleCount();
                for( int handleIndex=0; handleIndex<handleCount; handleIndex++ )
                {
                    if (!tool2.canDrawAt(handleIndex))
                    {
                        // see if its conflicts with any dirty rects.
                        for (int r = 0; r < rects.size(); r++) {
                            if (Rect.intersects(tool2.getBounds(handleIndex), rects.get(r))) {
                                // add a rect to tag this region as to be drawn for the tool.
                                portal.addDirtyRect(tool2.getBounds(handleIndex) );
                                portal.mergeDirtyRects();
                                tool2.onChange(handleIndex, true);
                                n--;
                                reCheckNeeded = true;
                                break;
                            }
                        }
                    }
                }

            }

        }

        // now actually draw to the background since the rects are built
        for( Rect dirtyRect : rects )
        {
            // SRC copies the committed pixels including their alpha, which erases stale tool
            // pixels in these rects before the tools draw again.
            frontCanvas.drawBitmap(backBitmap, dirtyRect, dirtyRect, copyPaint);
        }

        // draw all the tools
        for (DrawTool2 tool2 : tools)
        {
            if (tool2.isPending())
            {
                tool2.drawContent(frontCanvas);
            }
        }

        // final clear flag on the invalidate
        portal.setDirty(false);

    }

    // creates the objects that the network thread depends on
    public final boolean createBuffers(int width, int height, boolean recover )
    {
        // Sizes outside 10 to 9999 on either side throw, even when recover is set; recovery
        // applies only to failed allocations.
        if( width<10 || height<10 || width>9999 || height>9999 )
        {
            throw new IllegalArgumentException("Create buffers w/h out of bounds: " + width + " " + height );
        }

        logger.c("Creating buffers: " + width + " x " + height + " recover: " + recover );

        synchronized( viewLock )
        {
            synchronized( bufferLock )
            {

                // The old bitmaps are recycled and the portal is detached from them before the new
                // allocations. Each ARGB_8888 buffer takes 4 bytes per pixel, so at 1080 x 1920
                // each needs 8,294,400 bytes and the three together about 25 MB.
                if (backBitmap != null) {
                    backBitmap.recycle();
                }
                backBitmap = null;
                backCanvas = null;

                if (frontBitmap != null) {
                    frontBitmap.recycle();
                }
                frontBitmap = null;
                frontCanvas = null;

                if( inetBitmap!=null )
                {
                    inetBitmap.recycle();
                }
                inetBitmap = null;
                inetCanvas = null;


                portal.setDrawObjects(null, null, null);

                // Stays false unless all three allocations below succeed.
                canvasCreated = false;

                try
                {
                    if ((backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) == null) {
                        throw new NullPointerException("mBackBmp createBitmap returned null");
                    }
                    backCanvas = new Canvas(backBitmap);
                    // A hardware-accelerated or opaque buffer is only reported; creation goes on.
                    if (backCanvas.isHardwareAccelerated()) {
                        logger.d(new Utils.CreateBuffersException("CreateBuffers - HW accelerated buffer detected"));
                        Log.e("CREATEBUFFERS", "HW ACCELERATION DETECTED");
                    }

                    // check for transparency support.
                    if (backCanvas.isOpaque()) {
                        Log.e("CREATEBUFFERS", "!!!!NO ALPHA SUPPORT!!!!");
                        logger.d(new Utils.CreateBuffersException("CreateBuffers - buffer without alpha support"));
                    }

                    if ((frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) == null) {
                        throw new NullPointerException("mFrontBmp createBitmap returned null");
                    }
                    frontCanvas = new Canvas(frontBitmap);

                    if ((inetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) == null) {
                        throw new NullPointerException("mInetBmp createBitmap returned null");
                    }
                    inetCanvas = new Canvas(inetBitmap);

                }
                catch (NullPointerException | OutOfMemoryError e)
                {

                    Log.e("CanvasView", "Error creating buffers", e);
                    logger.c("Failed to create buffers: " + e);

                    if (recover)
                    {
                        // The retry passes recover=false, so a second failure cannot recurse
                        // again.
                        if (!createBuffers(100, 100, false)) {
                            logger.c("Failed to recover in CreateBuffers: " + e);
                            throw new OutOfMemoryError("Second attempt to create buffers failed. " + e.getMessage());
                        }
                        else
                        {
                            showMessage( R.string.canvasview_2 );
                            return true;
                        }
                    }
                    showMessage( R.string.canvasview_2 );

                    return false;
                }

                // only if everything was created successfully
                canvasCreated = true;
                logger.a.d("CVwidth",Integer.toString(width));
                logger.a.d("CVheight",Integer.toString(height));

                // The portal receives the new size and objects only after all allocations
                // succeeded.
                portal.setBufferDims(width,height);
                portal.setDrawObjects(backCanvas, backBitmap, inetBitmap);

            }

        }

        return true;
    }

    /**
     * Redraws the brush preview as a circle of radius (sz / 6 + 1) * zoom centred in brushBitmap.
     * Example: sz 30 at zoom 2 gives (5 + 1) * 2 = 12 px. The blur radius is scaled by zoom / 5.
     * Nothing happens without an image view or preview objects.
     */
    public void drawBrushPreview(ImageView img, int sz)
    {
        if( img!=null )
        {
            if (brushBitmap != null && brushCanvas != null && brushPaint != null) {

                img.setBackgroundResource(R.drawable.currentbrushback);

                float scale = portal.zoom;

                // Clears the preview to transparent so the previous circle does not show through.
                brushBitmap.eraseColor(0);

                brushPaint.setColor(currentPaint.getColor());
                brushPaint.setAlpha(currentPaint.getAlpha());

                if (currentPaint.blurOn) {
                    brushPaint.setBlurRadius(currentPaint.blurRadius * scale / 5.0f);
                } else {
                    brushPaint.setBlurEnabled(false);
                }

                brushCanvas.drawCircle(brushCanvas.getWidth() / 2.0f, brushCanvas.getHeight() / 2.0f, ((sz / 6.0f + 1) * scale), brushPaint);

                // draw an outline
                if (currentPaint.getAlpha() < 128 || ( currentPaint.getColor()&0x00ffffff )==0x00ffffff )
                {
                    brushCanvas.drawCircle(brushCanvas.getWidth() / 2.0f, brushCanvas.getHeight() / 2.0f, (sz / 6.0f + 1) * scale, brushOutlinePaint);
                }

                img.invalidate();
                invalidate();

            }
        }

    }

    /**
     * Switches the preview's background drawable, but only when the preview objects exist.
     */
    public void showBrushPreviewBack(ImageView img)
    {
        if( img!=null )
        {
            if (brushBitmap != null && brushCanvas != null && brushPaint != null) {
                img.setBackgroundResource(R.drawable.currentbrushback2);
            }
        }

    }

    public Bitmap getBrushBitmap()
    {
        return brushBitmap;
    }

    public BlurPaint getCurrentPaint()
    {
        return currentPaint;
    }


    @Override
    public long getDrawingNum()
    {
        return drawingNum.get();
    }

    /**
     * Writes a partner piece into the inet layer at (x, y). Calls for another drawing are ignored,
     * and so are pieces that do not fit entirely inside the buffer; such pieces are not recycled.
     * Accepted pieces are recycled here, so the caller must not use bmp afterwards.
     */
    public void drawRemoteBitmap(long drawNumParam,Bitmap bmp,int x,int y)
    {
        if (drawNumParam != drawingNum.get()) {
            return;
        }

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Rect r = new Rect( x, y, x+bmpWidth, y+bmpHeight );

        // Takes only bufferLock, not viewLock; the overlay fields below are therefore written
        // under bufferLock, which onDraw also holds while reading them.
        synchronized (bufferLock) {
            // ignore pieces that don't fit in the buffer
            if (x >= 0 && y >= 0 && (x + bmpWidth) <= inetBitmap.getWidth() && (y + bmpHeight) <= inetBitmap.getHeight()) {
                inetCanvas.drawRect(r, clearPaint);
                inetCanvas.drawBitmap(bmp, x, y, null);

                bmp.recycle();

                partnerOverlay.labelRect.union(r);
                partnerOverlay.dirty = true;
                partnerOverlay.timestamp = System.currentTimeMillis();
            }
        }
    }

    /**
     * Moves every pending rect back into the invalid queue so copyFrontRect hands those regions
     * out again.
     */
    public void flushPendingRects()
    {
        synchronized(viewLock) {
            ViewPortal p = portal;
            for( Rect r : p.pendingRects )
            {
                p.addInvalidRect(r);
            }
            p.pendingRects.clear();
        }
    }


    /**
     * Rect.remove matches by equals, that is by equal coordinates, so the caller may pass a copy
     * of the rect it received.
     */
    @Override
    public void dropPendingRect(Rect r)
    {
        synchronized(viewLock) {
            portal.pendingRects.remove(r);
        }
    }

    // hands out the next invalidated region of the front buffer as a bitmap
    public Bitmap copyFrontRect(long drawNumParam,Rect returnRect)
    {
        // Returns null when the drawing number is stale or no rect is invalid. Otherwise it takes
        // the oldest invalid rect, moves it to pendingRects until dropPendingRect or
        // flushPendingRects, writes it into returnRect, and returns a new bitmap that the caller
        // owns.
        Bitmap bmp = null;

        if (drawNumParam != drawingNum.get())
            return bmp;

        synchronized (viewLock)
        {
            // check for an invalid rect
            if( portal.invalidated )
            {
                ViewPortal p = portal;
                // The queue is handled first in, first out; invalidated is cleared when the last
                // rect is taken.
                Rect r = p.invalidRects.remove(0);
                if( p.invalidRects.size()==0 )
                {
                    p.invalidated = false;
                }
                p.pendingRects.add(r);
                returnRect.set(r);

                bmp = Bitmap.createBitmap(returnRect.width(), returnRect.height(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                // Copies at 1:1 from the front buffer, so pending tool strokes are included.
                // Example: rect (10,20)-(60,50) produces a 50 x 30 bitmap.
                c.drawBitmap(frontBitmap, returnRect, new Rect(0, 0, returnRect.width(), returnRect.height()), null);
            }
        }

        return bmp;
    }


    /**
     * Requires the buffers to exist; frontBitmap is null before createBuffers succeeds.
     */
    public int getFrontHeight()
    {
        synchronized (viewLock)
        {
            return frontBitmap.getHeight();
        }
    }

    /**
     * Returns the portal's screenSize object itself, not a copy, so changes the caller makes show
     * up in the portal.
     */
    public Point getPortalOffset()
    {
        synchronized (viewLock)
        {
            return portal.screenSize;
        }
    }

    public int getFrontWidth()
    {
        synchronized (viewLock)
        {
            return frontBitmap.getWidth();
        }
    }

    /**
     * Marks the whole portal invalid, under viewLock.
     */
    public void resetPortal()
    {
        synchronized (viewLock) {
            portal.invalidateAll();
        }
    }

    /**
     * Does nothing without a context or callbacks; otherwise it resolves the string and passes it
     * to the activity.
     */
    public final void showMessage(int stringId)
    {
        if (getContext() == null || mainCallbacks == null)
            return;
        else
        {
            String s = getContext().getString(stringId);
            ((MainActivity) mainCallbacks).showMessage(s);
        }
    }

    public final void showMessage(String message)
    {
        if( mainCallbacks!=null )
            ((MainActivity)mainCallbacks).showMessage(message);
    }

    public CanvasView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        logger = d_2.b();

        logger.c("CanvasView Constructor ");

        // Starting number for the first drawing, from 0 to 999.
        drawingNum = new AtomicLong( new Random().nextInt( 1000 ) );
        logger.a.d("drawnum",Long.toString(drawingNum.get()));
        canvasCreated = false;
        needsRebuild = false;

        float density = context.getResources().getDisplayMetrics().density;

        portal = new ViewPortal( density );

        // initialize the paints to be used for drawing.
        currentPaint = new BlurPaint();
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(0xff000000);
        currentPaint.setAlpha(0xff);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeWidth(2.0f);

        // Preview size in pixels from the display density, for example 137 px at density 2.75.
        int brushSize = (int)(50.0f * density);
        brushBitmap = Bitmap.createBitmap( brushSize, brushSize, Bitmap.Config.ARGB_8888);
        // tiny canvas for the brush display
        brushCanvas = new Canvas(brushBitmap);
        brushPaint = new BlurPaint(currentPaint);
        brushOutlinePaint = new BlurPaint(brushPaint);
        brushOutlinePaint.setColor(Color.GRAY);
        brushOutlinePaint.setStrokeWidth(1);
        brushOutlinePaint.setStyle(Paint.Style.STROKE);

        copyPaint = new Paint();
        // SRC replaces destination pixels, including alpha, instead of blending; the paints copied
        // from this one inherit that.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        copyPaint.setColor(Color.WHITE);
        copyPaint.setStyle(Paint.Style.FILL);

        grayPaint = new Paint( copyPaint );
        grayPaint.setColor( Color.LTGRAY );

        // copies like copyPaint but clears to transparent
        clearPaint = new Paint( copyPaint );
        clearPaint.setColor( Color.TRANSPARENT );

        defaultPaint = new Paint();

        // half-transparent paint for blending layers
        translucentPaint = new Paint( defaultPaint );
        translucentPaint.setAlpha( 128 );

        partnerOverlay = new LabelOverlay(5,Color.BLACK,Color.WHITE,10,portal);

        // create the tools
        tools = new ArrayList<>(10);
        logger.a.d("CVnumtools", Integer.toString(tools.size()));

        logger.a.d("CVtoolserial", Integer.toString(-1));

        setToolIndex(0);

        // start the worker thread for animation (ie an internal loop that triggers draws)
        animationRunnable = new AnimationRunnable(this);
        // prepare runs on the constructing thread before the worker thread starts.
        animationRunnable.prepare();

        new Thread(animationRunnable).start();

    }



    /**
     * Several places cast mainCallbacks to MainActivity (showMessage, onSizeChanged, the animation
     * loop, saveDrawingToGallery), so a non-null callback passed here must be that activity or
     * those paths throw ClassCastException.
     */
    public void setMainCallbacks(MainCallbacks callbacks) {
        synchronized (callbackLock) {
            logger.c("CanvasView SetMainCallbacks: " + callbacks);
            mainCallbacks = callbacks;
            if (callbacks == null)
                logger.a.d("CanvasMaincalls","null");
            else
                logger.a.d("CanvasMaincalls","callback");
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        logger.c("CanvasView onAttachedToWindow ");
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        logger.c("CanvasView onDetachedFromWindow ");
    }


    /**
     * Rebuilds the front buffer, fills the background light gray and the drawing area white, then
     * draws the layers through srcRect and dstRect. In a network session, enabled puts the front
     * layer above inet (otherwise inet is on top), and screenReady draws the upper layer at half
     * alpha. The partner label shows for 2000 ms after the last remote piece. Finally, overlays
     * are drawn for locked tools.
     */
    @Override
    public void onDraw(Canvas canvas)
    {

        synchronized (viewLock)
        {
            synchronized (tools)
            {

                drawAllTools();

                // surrounds the image
                canvas.drawColor(Color.LTGRAY);

                // The white fill through SRC makes transparent parts of the drawing appear white
                // on screen.
                canvas.drawRect(portal.dstRect, copyPaint);

                // during a network session show both layers
                if (portal.collecting) {

                    synchronized (bufferLock) {
                        if (portal.enabled) {
                            canvas.drawBitmap(inetBitmap, portal.srcRect, portal.dstRect, null);
                            if( portal.screenReady ) {
                                canvas.drawBitmap(frontBitmap, portal.srcRect, portal.dstRect, translucentPaint);
                            }
                            else
                            {
                                canvas.drawBitmap(frontBitmap, portal.srcRect, portal.dstRect, null);
                            }
                        } else {
                            canvas.drawBitmap(frontBitmap, portal.srcRect, portal.dstRect, null);
                            if( portal.screenReady ) {
                                canvas.drawBitmap(inetBitmap, portal.srcRect, portal.dstRect, translucentPaint);
                            }
                            else
                            {
                                canvas.drawBitmap(inetBitmap, portal.srcRect, portal.dstRect, null);
                            }
                        }

                        Rect labelRect = partnerOverlay.labelRect;
                        if( !labelRect.isEmpty() )
                        {
                            // A label older than 2000 ms is emptied instead of drawn.
                            if ( (System.currentTimeMillis() - partnerOverlay.timestamp) > 2000 ) {
                                // clear it.
                                partnerOverlay.labelRect.setEmpty();
                            }
                            else
                            {
                                partnerOverlay.updateBounds(portal.srcRect, portal.dstRect);
                                if (portal.enabled) {
                                    // Redraws the partner pixels under the label at half alpha
                                    // when my layer covers them, so the partner's latest region
                                    // still shows through.
                                    canvas.drawBitmap(inetBitmap, labelRect, partnerOverlay.labelBounds, translucentPaint);
                                }
                                partnerOverlay.draw(canvas);
                            }
                        }
                    }

                }
                // just the front bitmap
                else
                {
                    canvas.drawBitmap(frontBitmap, portal.srcRect, portal.dstRect, null);
                }

                // tool overlays on top
                for (DrawTool2 tool : tools)
                {
                    // Only locked tools draw overlays.
                    if (tool.locked)
                    {
                        tool.drawOverlay(canvas);
                    }
                }

            }

        }

    }

    /**
     * Resizes the activity's scroll bars to fractions of the new size, then updates the portal.
     * Tool, clip-art and party bars shrink to 50 dp per child when that fits. Example: w 1080
     * gives a maximum of 756 px; 5 buttons at density 2.75 need 687.5 px, so the width becomes
     * 687, while 8 buttons need 1100 px and the bar stays 756.
     */
    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged(w,h,oldw,oldh);

        logger.c("CanvasView onSizeChanged, old: " + oldw + "x" + oldh + " new: " + w + "x" + h);

        // adjust the parent activity's menus to the new size
        if( mainCallbacks!=null )
        {
            ViewPortal ovrlay = portal;
            MainActivity activity = (MainActivity)mainCallbacks;
            activity.logger.c("Main - AdjustMenusAfterResize: " + w + "x" + h);
            activity.updateMenuOrientation();

            View colorScroll = activity.findViewById(R.id.colorscroll);
            FrameLayout.LayoutParams colorParams = (FrameLayout.LayoutParams) colorScroll.getLayoutParams();
            if (colorScroll instanceof HorizontalScrollView)
            {
                colorParams.width = (int) (w * 0.65f);
                colorScroll.setLayoutParams(colorParams);
            }
            else
            {
                colorParams.height = (int) (h * 0.65f);
                colorScroll.setLayoutParams(colorParams);
            }

            View toolScroll = activity.findViewById(R.id.toolscroll);
            int toolCount = ((ViewGroup) activity.findViewById(R.id.toolpalette)).getChildCount();
            float density = activity.getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams toolParams = (FrameLayout.LayoutParams) toolScroll.getLayoutParams();
            if (toolScroll instanceof HorizontalScrollView)
            {
                // The chained assignment first sets the width to the maximum, and it is reduced
                // below only if the buttons need less.
                int maxSize = toolParams.width = (int) (w * 0.7f);
                // shrink to the buttons when they fit
                float neededSize = toolCount * 50 * density;
                if (neededSize <= maxSize)
                {
                    toolParams.width = (int) neededSize;
                }
                toolScroll.setLayoutParams(toolParams);
            }
            else
            {
                int maxSize = toolParams.height = (int) (h * 0.75f);
                float neededSize = toolCount * 50 * density;
                if (neededSize <= maxSize)
                {
                    toolParams.height = (int) neededSize;
                }
                toolScroll.setLayoutParams(toolParams);
            }

            View clipartScroll = activity.findViewById(R.id.clipart1scroll);
            ViewGroup clipartLayout = (ViewGroup) activity.findViewById(R.id.clipart1layout);
            if (clipartLayout != null)
            {
                int clipartCount = clipartLayout.getChildCount();
                FrameLayout.LayoutParams clipartParams = (FrameLayout.LayoutParams) clipartScroll.getLayoutParams();
                if (clipartScroll instanceof HorizontalScrollView)
                {
                    int maxSize = clipartParams.width = (int) (w * 0.7f);
                    float neededSize = clipartCount * 50 * density;
                    if (neededSize <= maxSize)
                    {
                        clipartParams.width = (int) neededSize;
                    }
                    clipartScroll.setLayoutParams(clipartParams);
                }
                else
                {
                    int maxSize = clipartParams.height = (int) (h * 0.75f);
                    float neededSize = clipartCount * 50 * density;
                    if (neededSize <= maxSize)
                    {
                        clipartParams.height = (int) neededSize;
                    }
                    clipartScroll.setLayoutParams(clipartParams);
                }
            }

            View partyScroll = activity.findViewById(R.id.partyscroll);
            ViewGroup partyLayout = (ViewGroup) activity.findViewById(R.id.partylayout);
            if (partyLayout != null)
            {
                int partyCount = partyLayout.getChildCount();
                FrameLayout.LayoutParams partyParams = (FrameLayout.LayoutParams) partyScroll.getLayoutParams();
                if (partyScroll instanceof HorizontalScrollView)
                {
                    int maxSize = partyParams.width = (int) (w * 0.7f);
                    float neededSize = partyCount * 50 * density;
                    if (neededSize <= maxSize)
                    {
                        partyParams.width = (int) neededSize;
                    }
                    partyScroll.setLayoutParams(partyParams);
                }
                else
                {
                    int maxSize = partyParams.height = (int) (h * 0.75f);
                    float neededSize = partyCount * 50 * density;
                    if (neededSize <= maxSize)
                    {
                        partyParams.height = (int) neededSize;
                    }
                    partyScroll.setLayoutParams(partyParams);
                }
            }

            View menuScroll = activity.findViewById(R.id.menuscroll);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuScroll.getLayoutParams();
            if (menuScroll instanceof HorizontalScrollView)
            {
                menuParams.width = (int) (w * 0.5f);
                menuScroll.setLayoutParams(menuParams);
            }
            else
            {
                menuParams.height = (int) (h * 0.65f);
                menuScroll.setLayoutParams(menuParams);
            }

            ovrlay.hasBuffer = activity.menuOrientation;
        }

        synchronized (viewLock)
        {
            synchronized (tools)
            {

                // On first layout, buffers are created at screen size with recovery. After a
                // rebuild request, or if the view was scaled to fit, the portal refits. Otherwise
                // it zooms around the drawing point that was at the old screen centre. Example:
                // old screen 800 x 1200, scale 2, offset (100,50) gives zoomAt(300,350).
                portal.setScreenDims(w, h);

                // create the canvases
                if (!canvasCreated)
                {
                    if (createBuffers(w, h, true))
                    {
                        portal.scaled = false;
                        portal.updateRects();
                    }
                } else if (needsRebuild)
                {
                    portal.fitToScreen();
                    portal.invalidateScreen();
                    needsRebuild = false;
                } else
                {
                    // if scaled to fit
                    if (portal.scaled)
                    {
                        portal.fitToScreen();
                    } else
                    {
                        // keep the same drawing point in the middle of the screen
                        float screenHalfWidth = oldScreenWidth / 2.0f / portal.scale;
                        float screenHalfHeight = oldScreenHeight / 2.0f / portal.scale;
                        PointF offset = portal.offset;
                        portal.zoomAt(screenHalfWidth + offset.x, screenHalfHeight + offset.y);
                    }
                    portal.invalidateScreen();
                }

                // Stored for the next resize's centre calculation.
                oldScreenWidth = w;
                oldScreenHeight = h;

                // Rebinds every tool to the portal after its screen size changed.
                for (DrawTool2 tool : tools)
                {
                    tool.setListener(portal);
                }

            }
        }

    }

    /**
     * While the worker is not suspended, every tool receives the event, not only the current one,
     * and any tool reporting a change requests a redraw on the worker thread. The event is always
     * consumed, even while suspended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if( animationRunnable!=null  && !animationRunnable.suspended )
        {
            boolean invalidate = false;

            synchronized (viewLock)
            {
                synchronized ( tools )
                {
                    // any tool can respond to touches.
                    for (DrawTool2 tool : tools)
                    {
                        if (tool.onTouch(event))
                        {
                            invalidate = true;
                        }
                    }
                }
                if( invalidate )
                {
                    // animationRunnable redraws on its own thread.
                    animationRunnable.redrawPending = true;
                }
            }
        }

        return true;
    }

    // clear out the current view.
    public void clearCanvas()
    {
        // Resets the current tool like commitTools does and discards the other tools without
        // clearing their history. It then erases the committed drawing to transparent, invalidates
        // the screen and the whole portal, and drops the pending rects.
        synchronized( viewLock )
        {
            synchronized ( tools )
            {

                DrawTool2 tool2 = null;

                if( tools.size()>0  && currentToolIndex>=0 && currentToolIndex<tools.size())
                {
                    tool2 = tools.get(currentToolIndex);
                    tool2.deactivate();
                    tool2.clearHistory();
                    tool2.attachContext(getContext());
                    tool2.setListener(portal);
                    tool2.setActive(true);
                    tool2.onCleared();
                    tools.remove(currentToolIndex);
                    logger.a.d("CVnumtools", Integer.toString(tools.size()));

                }

                tools.clear();
                logger.a.d("CVnumtools",Integer.toString(tools.size()));

                if( tool2!=null )
                {
                    tools.add(tool2);
                    logger.a.d("CVnumtools", Integer.toString(tools.size()));
                    logger.a.d("CVtoolserial", Integer.toString(tool2.getToolSerial()));
                }

                setToolIndex(0);

                backBitmap.eraseColor(Color.TRANSPARENT);

                portal.invalidateScreen();

                portal.invalidateAll();
                portal.pendingRects.clear();
            }
        }

    }


    /**
     * Renders the drawing into a new bitmap of buffer size and writes it to out as PNG; out is
     * left open for the caller. transp is passed to renderDrawing as the my-layer-on-top choice,
     * and alphaProtect as the white-fill choice. Failures produce a message and a false result
     * only when a context is available to build the message.
     */
    public boolean saveDrawingToFile( FileOutputStream out, boolean transp, boolean alphaProtect )
    {
        logger.c("CanvasView SaveDrawing to file  " + transp + " " + alphaProtect);

        boolean success = false;

        String errMsg = null;

        Bitmap bmp = null;

        bmp = Bitmap.createBitmap(backBitmap.getWidth(),backBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        if( bmp==null )
        {
            if( getContext()!=null )
                errMsg = getContext().getString(R.string.canvasview_4);
        }
        else
        {
            renderDrawing(bmp,transp,alphaProtect);

            errMsg = null;

            // PNG is lossless, so the quality value 100 has no effect on the pixels.
            if( !bmp.compress(Bitmap.CompressFormat.PNG,100,out) )
            {
                if( getContext()!=null )
                    errMsg = getContext().getString(R.string.canvasview_3);
            }

            // we're done with it, recycle it.
            bmp.recycle();
        }

        if( errMsg!=null )
        {
            logger.c("SaveDrawing - " + errMsg);
            success = false;
            showMessage(errMsg);
        }
        else
        {
        	success = true;
        }

        return success;

    }

    /**
     * Needs canvasCreated (set by restoreState), otherwise it reads nothing. It recreates the
     * buffers at the saved size with recovery, then reads two raw pixel blocks, back first and
     * then inet, in the order writeBuffers writes them. The front buffer is not stored;
     * drawAllTools rebuilds it from the back buffer.
     */
    public void readBuffers( FileInputStream in ) throws IOException {
        logger.c("CanvasView RestoreBuffers");

        if (!canvasCreated) {
            logger.c("CV - RestoreBuffers - canvascreated false");
            Log.e("CanvasView", "RestoreBuffers - canvascreated false");
        }
        else
        {
            synchronized (viewLock) {

                synchronized( bufferLock ) {
                    if( createBuffers(savedWidth, savedHeight, true ) )
                    {
                        int maxBytes = backBitmap.getAllocationByteCount();
                        ByteBuffer byteBuffer = ByteBuffer.allocate(maxBytes);

                        in.read(byteBuffer.array());
                        backBitmap.copyPixelsFromBuffer(byteBuffer);

                        // copyPixelsFromBuffer advances the buffer position, so it is rewound
                        // before the second layer is loaded.
                        byteBuffer.rewind();
                        in.read(byteBuffer.array());
                        inetBitmap.copyPixelsFromBuffer(byteBuffer);
                    }
                }
            }

        }

    }

    /**
     * Writes the back layer and then the inet layer as raw pixels, each getAllocationByteCount
     * bytes long; for example 1000 x 800 ARGB_8888 gives 3,200,000 bytes per layer. It writes
     * nothing if the buffers do not exist.
     */
    public void writeBuffers(FileOutputStream out) throws IOException
    {

        logger.c("CanvasView SaveBuffers");

        if (canvasCreated && backBitmap != null && inetBitmap != null)
        {
            synchronized (viewLock) {

                synchronized( bufferLock ) {

                    int maxBytes = backBitmap.getAllocationByteCount();

                    ByteBuffer byteBuffer = ByteBuffer.allocate(maxBytes);
                    backBitmap.copyPixelsToBuffer(byteBuffer);
                    out.write(byteBuffer.array());

                    // copyPixelsToBuffer advances the position; without the rewind, the second
                    // copy would not fit into the remaining space.
                    byteBuffer.rewind();

                    inetBitmap.copyPixelsToBuffer(byteBuffer);
                    out.write(byteBuffer.array());

                }
            }

        }
        else
        {
            logger.c("CV - SaveBuffers - buffers haven't been created.");
            Log.e("CanvasView", "SaveBufers - buffers don't exist");
        }

    }

    /**
     * Draws the drawing into bitmap at (0,0), so bitmap should be at least the buffer size. With
     * hideAlpha it is filled opaque white first, so transparent areas become white; otherwise it
     * keeps its existing pixels underneath. In a network session mylayerontop draws the inet layer
     * first and the front layer over it, or the other way round; outside a session only the front
     * layer is drawn.
     */
    public final void renderDrawing(Bitmap bitmap, boolean mylayerontop, boolean hideAlpha )
    {
        logger.c("CanvasView RenderDrawing - ontop: " + mylayerontop + " removealpha: " + hideAlpha );

        Canvas finalBitmap = new Canvas( bitmap );

        // fill the bitmap with opaque white
        if( hideAlpha )
            bitmap.eraseColor( Color.argb(255, 255, 255, 255) );

        synchronized (viewLock)
        {

            if( portal.collecting)
            {

                synchronized (bufferLock)
                {
                    if (mylayerontop)
                    {
                        finalBitmap.drawBitmap( inetBitmap, 0, 0, null);
                        finalBitmap.drawBitmap(frontBitmap, 0, 0, null);
                    }
                    else
                    {
                        finalBitmap.drawBitmap(frontBitmap, 0, 0, null);
                        finalBitmap.drawBitmap(inetBitmap, 0, 0, null);
                    }
                }

            }
            // just the front bitmap
            else
            {
                finalBitmap.drawBitmap(frontBitmap, 0, 0, null);
            }
        }
    }

    /**
     * Renders the drawing and stores it as a PNG image in the gallery, returning its URI or null
     * with a message shown. On API 29 and later, it inserts a pending MediaStore entry under
     * Pictures/DrawPortal, writes into it, then publishes it or deletes it on failure. Earlier
     * versions write a file named title plus the current milliseconds plus .png into the public
     * Pictures/DrawPortal directory, register its path, and start a MediaScanner.
     */
    public Uri saveDrawingToGallery(ContentResolver cr,String title,boolean myLayerOnTop,boolean hideFriendAlpha )
    {
        logger.c("CanvasView SaveDrawing to CR  " + myLayerOnTop + " " + hideFriendAlpha );

        String errMsg = null;

        Uri savedImageURL = null;

        Bitmap bmp = null;

        bmp = Bitmap.createBitmap(backBitmap.getWidth(),backBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        if( bmp==null )
        {
            if( getContext()!=null )
                errMsg = getContext().getString(R.string.canvasview_4);
            logger.c("SaveDrawing - failed to create bitmap.");
        }
        else
        {
            renderDrawing(bmp,myLayerOnTop,hideFriendAlpha);

            errMsg = null;

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {

                ContentValues values = buildImageValues(title);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "DrawPortal");
                // A pending entry stays hidden from other apps until IS_PENDING is set back to
                // false below.
                values.put(MediaStore.Images.Media.IS_PENDING, true);

                savedImageURL = insertImageToGallery( cr, values );

                if( savedImageURL != null )
                {
                    try
                    {

                        // compressBitmapToStream also flushes and closes imageOut.
                        OutputStream imageOut = cr.openOutputStream( savedImageURL );
                        if( !compressBitmapToStream( imageOut, bmp ) )
                        {
                            errMsg = getContext()!=null ? getContext().getString(R.string.canvasview_3) : "";
                            logger.c("SaveDrawing29 - failed to compress image to file.");
                        }
                    }
                    catch( FileNotFoundException fne )
                    {
                        errMsg = getContext()!=null ? getContext().getString(R.string.savedrawing2) : "";
                        logger.c("SaveDrawing29 - exception opening stream: " + fne );
                    }

                    // publish the entry only when the image was written
                    if( errMsg==null )
                    {
                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        cr.update( savedImageURL, values, null, null );
                    }
                    else
                    {
                        cr.delete( savedImageURL, null, null );
                        savedImageURL = null;
                    }

                }
            }
            else
            {
                String imageRootPath = null;

                // The millisecond suffix keeps repeated saves with the same title from producing
                // the same name.
                String filename = title + System.currentTimeMillis() + ".png";
                File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "DrawPortal");
                if (!storageDir.exists())
                {
                    storageDir.mkdirs();
                }
                File imageFile = new File(storageDir, filename);
                if (imageFile.exists())
                {
                    imageFile.delete();
                }
                boolean rslt = false;
                try (FileOutputStream out = new FileOutputStream(imageFile))
                {
                    rslt = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (IOException e)
                {
                    Log.e("INSERTIMAGE", "compressImageToFile - Error inserting image into gallery: " + e);
                    d_2.b().c("compressImageToFile - Error inserting image into gallery: " + e );
                    d_2.b().d(new Utils.InsertImageException("compressImageToFile exception"));
                    rslt = false;
                }
                if (rslt)
                {
                    imageRootPath = imageFile.getAbsolutePath();
                }

                if (imageRootPath == null)
                {
                    Log.e("INSERTIMAGE", "Error inserting image into gallery: CreateDirAndSave returned NULL");
                    logger.c("Error inserting image into gallery: CreateDirAndSave returned NULL");
                    savedImageURL = null;
                }
                else
                {
                    ContentValues values = buildImageValues(title);
                    values.put(MediaStore.Images.Media.DATA, imageRootPath);
                    Log.v("INSERTIMAGE", "Save file path: " + imageRootPath);
                    logger.c("Save file path: " + imageRootPath );

                    savedImageURL = insertImageToGallery(cr, values);

                    if( savedImageURL!=null )
                    {
                        if( mainCallbacks!=null )
                        {
                            MainActivity activity = (MainActivity)mainCallbacks;
                            activity.logger.c("Main - ScanFile");

                            new MediaScanner(activity,imageRootPath);
                        }
                    }
                }

            }

            // we're done with it, recycle it.
            bmp.recycle();

        }

        if( errMsg!=null )
        {
            logger.c("SaveDrawing - ERROR - " + errMsg);
            showMessage(errMsg);
        }

        if( savedImageURL==null )
        {
            logger.c("SaveDrawing - ERROR - failed to save to gallery");
            showMessage( R.string.canvasview_5 );
        }

        // uri of the inserted image, null when it couldn't be inserted
        return savedImageURL;
    }

    public void setBrushSoftness( int slot )
    {
        synchronized( tools )
        {
            // Clamps softness to 0..100 before storing it in a byte: 150 becomes 100 and -5
            // becomes 0.
            currentPaint.slot = (byte) (slot<0 ? 0:(slot>100? 100:slot));
            // update the paint
            updateBrushStroke();

            if( tools.size()>0 && currentToolIndex>=0 && currentToolIndex<tools.size())
            {
                DrawTool2 t = tools.get( currentToolIndex );
                t.setSizePercent( slot );
            }

        }

    }

    public static int getRefreshRate()
    {
        return 30;
    }

    private void setDrawNum(long drawingNum) {
        this.drawingNum.set(drawingNum);
        logger.a.d("drawnum", Long.toString(drawingNum));
    }

    private void setToolIndex(int toolIndex) {
        currentToolIndex = toolIndex;
        logger.a.d("CVtoolindex", Integer.toString(currentToolIndex));
    }

    /**
     * Sets the stroke width and recomputes the blur radius, which depends on the width, before
     * passing the width to the current tool.
     */
    public void setBrushSize(int width)
    {
        synchronized ( tools )
        {
            currentPaint.setStrokeWidth(width);
            updateBrushStroke();

            if (tools.size() > 0 && currentToolIndex >= 0 && currentToolIndex < tools.size())
            {
                DrawTool2 t = tools.get(currentToolIndex);
                t.setStrokeWidth2((float) width);
            }
        }
    }

    public void setBrushColor(int color)
    {

        synchronized ( tools )
        {
            currentPaint.setColor(color);

            // tell the tool about it
            if (tools.size() > 0 && currentToolIndex >= 0 && currentToolIndex < tools.size())
            {
                DrawTool2 tool2 = tools.get(currentToolIndex);
                tool2.setColor2(color);
            }


        }
    }

    public void setBrushAlpha( int alpha )
    {
        synchronized ( tools )
        {
            currentPaint.setAlpha( alpha );

            if (tools.size() > 0 && currentToolIndex >= 0 && currentToolIndex < tools.size())
            {
                DrawTool2 tool2 = tools.get(currentToolIndex);
                tool2.setAlpha2(alpha);
            }
        }

    }

    /**
     * Sets randomColorOn on the brush paint and forwards the flag to the current tool through
     * setEnabled.
     */
    public void setRandomColor(boolean enabled )
    {
        currentPaint.randomColorOn = enabled;

        synchronized ( tools )
        {
            if (tools.size() > 0 && currentToolIndex >= 0 && currentToolIndex < tools.size())
            {
                DrawTool2 tool2 = tools.get(currentToolIndex);
                tool2.setEnabled(enabled);
            }
        }
    }

    /**
     * Deactivates the current tool, attaches the new one and appends it as the current tool at the
     * last index. Earlier tools stay in the list until the animation loop removes them once they
     * are clean. invalidate runs after both locks are released.
     */
    public void setTool(DrawTool2 tool)
    {
        synchronized( viewLock )
        {
            synchronized ( tools )
            {
                if( tools.size()>0 && currentToolIndex>=0 && currentToolIndex<tools.size())
                {
                    tools.get(currentToolIndex).deactivate();
                }

                Context cntx = getContext();
                tool.messagesEnabled = toolTips;
                tool.attachContext(cntx);
                tool.setListener(portal);
                tool.setActive(true);
                tools.add(tool);

                setToolIndex(tools.size() - 1);

                logger.a.d("CVtoolserial", Integer.toString(tool.getToolSerial()));
                logger.a.d("CVnumtools", Integer.toString(tools.size()));
            }
        }
        invalidate();
    }

    public boolean isMyLayerOnTop()
    {
        synchronized( viewLock )
        {
            // The portal's enabled flag records the my-layer-on-top choice.
            return portal.enabled;
        }
    }

    public boolean isNetworkSession()
    {
        synchronized( viewLock )
        {
            // The portal's collecting flag marks a network session.
            return portal.collecting;
        }
    }

    /**
     * Rebinds every tool to the portal after the lefty flag changes.
     */
    public void setLefty(boolean leftyMode)
    {
        portal.lefty = leftyMode;
        synchronized (viewLock)
        {
            synchronized ( tools )
            {
                for (DrawTool2 t : tools)
                {
                    t.setListener(portal);
                }
            }
        }

    }

    public void setMylayerontop(boolean onTop) {
        synchronized (viewLock) {
            portal.enabled = onTop;
            portal.logger.a.d("VPmylayerontop", Boolean.toString(onTop));
        }
    }

    public void setAlphablended(boolean alphaBlend)
    {
        synchronized (viewLock)
        {
            portal.screenReady = alphaBlend;
            portal.logger.a.d("VPalphablend", Boolean.toString(alphaBlend));
        }
    }

    // pass down tool tip preference
    public void setToolTips(boolean enabled)
    {
        toolTips = enabled;
        synchronized ( tools )
        {
            for (DrawTool2 t : tools)
            {
                t.messagesEnabled = enabled;
            }
        }

    }

    /**
     * Sets whether a network session is active. When a session starts with sendSync, the whole
     * portal is marked invalid so copyFrontRect hands every region out. The partner layer is wiped
     * both when a session starts and when it ends. The label keeps the text before the first '@',
     * so "name@host" becomes "name".
     */
    public void setNetworkSession(boolean isActive, boolean sendSync, String username)
    {

        synchronized (viewLock) {

            portal.collecting = isActive;
            portal.logger.a.d("VPnetworksession", Boolean.toString(isActive));

            if (isActive) {
                if (sendSync) {
                    portal.invalidateAll();
                }

            }

            synchronized ( bufferLock )
            {
                inetBitmap.eraseColor(Color.TRANSPARENT);

                // chop them off at the @
                String unameLabel = username;
                int atSignIdx = unameLabel.indexOf('@');
                if( atSignIdx!=-1 )
                {
                    unameLabel = unameLabel.substring(0,username.indexOf('@'));
                }

                // register it for display.
                partnerOverlay.text = unameLabel;

            }
        }

    }


    /**
     * Tools that can draw stop stepping while paused is true; see the animation loop.
     */
    public void setToolsPaused(boolean paused) {

        animationRunnable.paused.set( paused );

    }


    /**
     * Reads back the drawing number, brush paint, portal and tools from the bundle keys shown and
     * appends the tools to the list. It then activates the tool at the saved index when the list
     * is not empty, and restores the size fields, the pause flag and the partner name. No pixels
     * are restored here: canvasCreated may come back true while the bitmaps are not allocated, so
     * readBuffers must follow to recreate them.
     */
    public void restoreState( Bundle inState )
    {
        logger.c("CanvasView ReadStateFromBundle");
        synchronized( viewLock )
        {
            synchronized (tools)
            {
                setDrawNum( inState.getLong("DrawingNumber") );
                currentPaint = (BlurPaint) inState.getParcelable("CanvasCurrentPaint");
                portal = (ViewPortal) inState.getParcelable("CanvasViewPortal");

                // unparcel!
                ArrayList<DrawTool2> savedTools = inState.getParcelableArrayList( "CanvasToolList" );
                if( savedTools!=null )
                {
                    Context cntx = getContext();

                    for (DrawTool2 savedTool : savedTools)
                    {
                        savedTool.attachContext(cntx);
                        savedTool.messagesEnabled = toolTips;
                        savedTool.setListener(portal);
                        tools.add(savedTool);
                    }
                }
                logger.a.d("CVnumtools",Integer.toString(tools.size()));

                setToolIndex( inState.getInt("CanvasCurTool") );

                if( tools.size()>0 )
                {
                    DrawTool2 tool2 = tools.get(currentToolIndex);
                    tool2.setActive(true);
                    logger.a.d("CVtoolserial", Integer.toString(tool2.getToolSerial()));
                }

                canvasCreated = inState.getBoolean("CanvasCreated");
                savedWidth = inState.getInt("CanvasWidth");
                savedHeight = inState.getInt("CanvasHeight");
                oldScreenWidth = inState.getInt("OldScreenWidth");
                oldScreenHeight = inState.getInt("OldScreenHeight");

                animationRunnable.paused.set( inState.getBoolean("ToolsPaused") );

                partnerOverlay.text = inState.getString("PartnerName");

            }
        }

    }

    /**
     * Returns one RGB channel for hue position t, with t wrapped into 0..1. The value rises from p
     * to q for t below 1/6, stays at q below 1/2, falls back toward p below 2/3, and is p after
     * that.
     */
    public static float hueToRgbChannel(float p, float q, float t)
    {
        if (t < 0.0f)
            t += 1.0f;
        if (t > 1.0f)
            t -= 1.0f;
        if (6.0f * t < 1.0f)
            return p + (q - p) * 6.0f * t;
        if (2.0f * t < 1.0f)
            return q;
        if (3.0f * t < 2.0f)
            return p + (q - p) * 6.0f * (2 / 3.0f - t);
        return p;
    }

    /**
     * Converts hue in degrees and saturation and lightness in percent, clamped to 0..100, into an
     * opaque colour. Example: (0,100,50) gives l=0.5, q=1, p=0; red at t=1/3 is q, green at t=0 is
     * 0, and blue at t=2/3 is p, giving rgb(255,0,0).
     */
    public static int hslToRgb(float[] hsl)
    {

        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];

        h = (h % 360.0f) / 360.0f;
        s /= 100.0f;
        s = s < 0 ? 0 : s > 1 ? 1 : s;
        l /= 100.0f;
        l = l < 0 ? 0 : l > 1 ? 1 : l;

        float r, g, b;

        if (s == 0)
        {
            r = g = b = l; // achromatic
        } else
        {
            float q = l < 0.5 ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hueToRgbChannel(p, q, h + 1 / 3.0f);
            g = hueToRgbChannel(p, q, h);
            b = hueToRgbChannel(p, q, h - 1 / 3.0f);
        }

        return Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    /**
     * Raises lightness by percent points, capped at 100, and drops alpha. Example: pure red at
     * lightness 50 plus 20 gives 70, so q=1.0 and p=0.4, and the result is rgb(255,102,102).
     */
    public static int lightenColor(int color, float percent)
    {
        float[] hsl = rgbToHsl(color);
        hsl[2] += percent;
        hsl[2] = hsl[2] > 100 ? 100 : hsl[2];
        return hslToRgb(hsl);
    }

    /**
     * Returns {hue in degrees, saturation %, lightness %}, ignoring alpha. Example: rgb(255,128,0)
     * gives l=0.5, d=1, s=1, and h=0.502*60=30.1, so {30.1,100,50}.
     */
    public static float[] rgbToHsl(int rgb)
    {

        float r = Color.red(rgb) / 255.0f;
        float g = Color.green(rgb) / 255.0f;
        float b = Color.blue(rgb) / 255.0f;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));

        float h, s, l = (max + min) / 2.0f;

        if (max == min)
        {
            h = s = 0; // achromatic
        } else
        {
            float d = max - min;
            s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
            if (max == r)
            {
                // Adding 360 before the modulo keeps red-dominant hues with blue above green
                // non-negative: rgb(255,0,128) gives -30.1+360=329.9.
                h = ((g - b) * 60.0f / d + 360) % 360.0f;
            } else if (max == g)
            {
                h = (b - r) * 60.0f / d + 120.0f;
            } else if (max == b)
            {
                h = (r - g) * 60.0f / d + 240.0f;
            } else
                h = 0.0f;
        }

        return new float[]{h, s * 100, l * 100};

    }

    /**
     * A null resolver throws IllegalArgumentException; a null result or an exception from insert
     * returns null.
     */
    public static Uri insertImageToGallery(ContentResolver cr, ContentValues values) {
        if (cr == null)
        {
            throw new IllegalArgumentException("insertImage - content resolver is null");
        }
        else
        {
            Uri savedImageURL = null;
            try {
                savedImageURL = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (savedImageURL == null) {
                    Log.e("INSERTIMAGE", "Error inserting image into gallery: CR returned NULL");
                    d_2.b().c("Error inserting image into gallery: CR returned NULL");
                    return null;
                }
            } catch (Exception ex) {
                Log.e("INSERTIMAGE", "Error inserting image into gallery: " + ex);
                d_2.b().c("Error inserting image into gallery: " + ex);
                d_2.b().d(new Utils.InsertImageException("Failed to insert image to CR"));
            }
            return savedImageURL;
        }
    }

    /**
     * Writes bmp as PNG and then flushes and closes out; it returns false if compress fails or an
     * IOException occurs.
     */
    public static boolean compressBitmapToStream( OutputStream out, Bitmap bmp )
    {
        boolean imageCompressed = false;

        try
        {
            imageCompressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e)
        {
            Log.e("INSERTIMAGE", "compressImageToStream - Error inserting image into gallery: " + e);
            d_2.b().c("compressImageToStream - Error inserting image into gallery: " + e);
            d_2.b().d(new Utils.InsertImageException("compressImageToStream exception"));
            imageCompressed = false;
        }
        return imageCompressed;
    }
    
    /**
     * Uses title for the title, display name and description, and stores the added and modified
     * times in seconds, which is the unit of MediaStore's date columns.
     */
    public static ContentValues buildImageValues(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        return values;
    }
    
}
