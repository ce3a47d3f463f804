/*
 * Base drawing object. It holds a new brush built from the one it is given, integer bounds that
 * grow around points and radii, locked and dirty flags, and an optional clip rectangle that keeps
 * the area covered before a move. getDirtyRect joins the bounds and that clip rectangle to give
 * the area to redraw. The Parcel layout is the brush, then the bounds, then one int with both
 * flags packed in, then a 0/1 clip marker and, after a 1, four ints. The drawing hooks here do
 * nothing or return null, false or 0.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

// Base class for drawing tools: keeps the brush, the bounds of the drawn
// object and the dirty/clip state, and writes them to a Parcel.

public class DrawTool implements Parcelable {
  public CacheTile flags;
  public BlurPaint brush;
  public Rect bounds;               // bounds of the drawn object
  public boolean locked;
  public boolean dirty;
  public Rect clipRect;           // may be null depending on context
  /**
   * Reused buffer that getDirtyRect returns while clipRect is set, so each call overwrites the
   * result of the one before.
   */
  public Rect dirtyRect = new Rect();
  /**
   * nextRandom reads this field, so it must be non-null before that call.
   */
  public Random random;

  /**
   * Bounds start as (0,0,0,0), so expandRectTo and includePoint keep the origin inside unless
   * setRectAt or setRectAround runs first.
   */
  public DrawTool(BlurPaint p_brush, Random p_random) {
    bounds = new Rect();
    brush = new BlurPaint(p_brush);
    dirty = false;
    random = p_random;
  }  // closes DrawTool

  /**
   * Reads fields in the order writeToParcel writes them, so the two methods must change together.
   */
  public DrawTool(Parcel in) {
    brush = new BlurPaint(in);
    bounds = new Rect();
    bounds.readFromParcel(in);
    int blk_n_dirty = in.readInt();
    // Bits 8 to 15 hold locked and bits 0 to 7 hold dirty; for example, 0x101 gives locked and
    // dirty both true.
    locked = (0 != (blk_n_dirty >> 8 & 0x0ff));
    dirty = (0 != (blk_n_dirty & 0x0ff));
    int m = in.readInt();
    if (0 == m)
      clipRect = null;
    else {
      // The edges are read as left, top, right, bottom, matching the write order.
      int left, top, bottom, right;
      left = in.readInt();
      top = in.readInt();
      right = in.readInt();
      bottom = in.readInt();
      clipRect = new Rect(left, top, right, bottom);
    }  // closes if-else
  }  // closes DrawTool

  /**
   * The raw Creator always builds a base DrawTool, whatever object wrote the Parcel.
   */
  public static final Creator<DrawTool> CREATOR = new Creator() {
    @Override
    public Object createFromParcel(Parcel in) {
      return new DrawTool(in);
    }

    @Override
    public Object[] newArray(int size) {
      return new DrawTool[size];
    }
  };

  /**
   * Takes the brush from the argument and reads only the bounds and the flags int. The Parcel must
   * already be positioned at the bounds, clipRect stays null, and any clip marker that follows is
   * not consumed.
   */
  public DrawTool(Parcel in, BlurPaint p_brush) {
    brush = new BlurPaint(p_brush);
    bounds = new Rect();
    bounds.readFromParcel(in);
    int blk_n_dirty = in.readInt();
    locked = (0 != (blk_n_dirty >> 8 & 0x0ff));
    dirty = (0 != (blk_n_dirty & 0x0ff));
  }  // closes DrawTool

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    brush.writeToParcel(dest, flags);
    bounds.writeToParcel(dest, flags);
    int blk_n_dirty;
    // Packs the flags as locked << 8 | dirty, so locked with clean gives 0x100.
    blk_n_dirty = ((locked ? 1 : 0) << 8) | (dirty ? 1 : 0);
    dest.writeInt(blk_n_dirty);
    // The 0/1 marker tells the reading constructor whether four edge ints follow.
    if (null == clipRect)
      dest.writeInt(0);
    else {
      dest.writeInt(1);
      dest.writeInt(clipRect.left);
      dest.writeInt(clipRect.top);
      dest.writeInt(clipRect.right);
      dest.writeInt(clipRect.bottom);
    }  // closes if-else
  }  // closes writeToParcel

  /**
   * Clearing dirty also drops clipRect, so getDirtyRect falls back to the bounds alone.
   */
  public void setDirty(boolean value) {
    if (!value)
      clipRect = null;
    dirty = value;
  }  // closes setDirty

  public void setRandom(Random p_random) {
    random = p_random;
  }  // closes setRandom

  /**
   * Only grows the bounds, to hold a square of the given radius around the point with its
   * coordinates cast to int. For bounds (10,10,20,20), the point (25.7,5) and radius 3, the right
   * edge becomes 28 and the top becomes 2.
   */
  public void expandRectTo(float x, float y, int radius) {
    if (bounds.left > (((int)x) - radius))
      bounds.left = ((int)x) - radius;
    if (bounds.right < (((int)x) + radius))
      bounds.right = ((int)x) + radius;
    if (bounds.top > (((int)y) - radius))
      bounds.top = ((int)y) - radius;
    if (bounds.bottom < (((int)y) + radius))
      bounds.bottom = ((int)y) + radius;
  }  // closes expandRectTo

  /**
   * A negative size shrinks the bounds on all sides.
   */
  public void inflate(int p_size) {
    bounds.left -= p_size;
    bounds.right += p_size;
    bounds.top -= p_size;
    bounds.bottom += p_size;
  }  // closes inflate

  public Path getPath() {
    return null;
  }  // closes getPath

  /**
   * While clipRect is set, returns the union in the shared dirtyRect; otherwise it returns the
   * live bounds object itself. For bounds (10,10,20,20) and clip (0,0,5,5), the result is
   * (0,0,20,20).
   */
  public Rect getDirtyRect() {
    if (null != clipRect) {
      dirtyRect.set(bounds);
      dirtyRect.union(clipRect);
      return dirtyRect;
    }
    return bounds;
  }  // closes getDirtyRect

  public void clipPath(Path p_path) {
  }  // closes clipPath

  public PointF getStartPoint() {
    return null;
  }  // closes getStartPoint

  public PointF getEndPoint() {
    return null;
  }  // closes getEndPoint

  public void fillPath(Path p_path) {
  }  // closes fillPath

  public void draw(Canvas c) {
  }  // closes draw

  public void drawAt(Canvas c, int offset, int margin) {
  }  // closes drawAt

  public boolean isComplete() {
    return false;
  }  // closes isComplete

  public void reset() {
  }  // closes reset

  /**
   * nextFloat is in [0,1), so the result is in [min, min+range); for range 4, min 2 and a draw of
   * 0.5, it returns 4.
   */
  public float nextRandom(float range, float min) {
    float nxtrand = random.nextFloat();  // 0 - 1.0
    nxtrand *= range;
    return min + nxtrand;
  }  // closes nextRandom

  /**
   * Replaces the bounds outright, unlike expandRectTo. The int cast truncates toward zero, so -2.7
   * becomes -2.
   */
  public void setRectAt(float x, float y, int radius) {
    bounds.left = (int) x - radius;
    bounds.top = (int) y - radius;
    bounds.right = (int) x + radius;
    bounds.bottom = (int) y + radius;
  }  // closes setRectAt

  /**
   * A null center leaves the bounds unchanged.
   */
  public void setRectAround(PointF center, int radius) {
    if (center == null)
      return;
    bounds.left = (int) center.x - radius;
    bounds.top = (int) center.y - radius;
    bounds.right = (int) center.x + radius;
    bounds.bottom = (int) center.y + radius;
  }  // closes setRectAround

  /**
   * Same growth rule as expandRectTo, with a null point ignored.
   */
  public void includePoint(PointF pt, int halfw) {
    if (pt == null)
      return;
    if (bounds.left > ((int) pt.x) - halfw)
      bounds.left = ((int) pt.x) - halfw;
    if (bounds.right < ((int) pt.x) + halfw)
      bounds.right = ((int) pt.x) + halfw;
    if (bounds.top > ((int) pt.y) - halfw)
      bounds.top = ((int) pt.y) - halfw;
    if (bounds.bottom < ((int) pt.y) + halfw)
      bounds.bottom = ((int) pt.y) + halfw;
  }  // closes includePoint

  /**
   * Compares floats exactly; a null argument throws NullPointerException.
   */
  public static boolean samePoint(PointF src, PointF dest) {
    return ((src.x == dest.x) && (src.y == dest.y));
  }  // closes samePoint

  public static void inflateRect(Rect bnds, int off) {
    if (bnds == null)
      return;
    bnds.left -= off;
    bnds.top -= off;
    bnds.right += off;
    bnds.bottom += off;
  }  // closes inflateRect

  // grows dstRect so that it contains srcRect widened by margin on every side
  public static void expandToInclude(Rect dstRect, Rect srcRect, int margin) {
    if ((dstRect == null) || (srcRect == null))
      return;
    if (dstRect.left > (srcRect.left - margin))
      dstRect.left = srcRect.left - margin;
    if (dstRect.right < (srcRect.right + margin))
      dstRect.right = srcRect.right + margin;
    if (dstRect.top > (srcRect.top - margin))
      dstRect.top = srcRect.top - margin;
    if (dstRect.bottom < (srcRect.bottom + margin))
      dstRect.bottom = srcRect.bottom + margin;
  }  // closes expandToInclude

  /**
   * Returns the squared distance over all four ARGB channels. Each delta lies in -255..255, so the
   * sum is at most 260100. Opaque black against opaque white gives 3 × 65025 = 195075.
   */
  public static int colorDistance(int c1, int c2) {
    int alpha_delta = Color.alpha(c1) - Color.alpha(c2);
    int red_delta = Color.red(c1) - Color.red(c2);
    int green_delta = Color.green(c1) - Color.green(c2);
    int blue_delta = Color.blue(c1) - Color.blue(c2);
    long diffsq = (alpha_delta * alpha_delta) + (red_delta * red_delta) +
        (green_delta * green_delta) + (blue_delta * blue_delta);
    return (int) diffsq;  // assume it will not overflow due to Int32 precision
  }  // closes colorDistance

  /**
   * Writes the square around sp into the given Rect; a null Rect or a null point leaves things
   * unchanged.
   */
  public static void fillRectAround(Rect bnds, PointF sp, int off) {
    if (bnds == null)
      return;
    if (sp == null)
      return;
    bnds.left = (int) sp.x - off;
    bnds.top = (int) sp.y - off;
    bnds.right = (int) sp.x + off;
    bnds.bottom = (int) sp.y + off;
  }  // closes fillRectAround

  // sets pRect to sRect widened by margin on every side
  public static void inflateRectFrom(Rect pRect, Rect sRect, int margin) {
    if ((pRect == null) || (sRect == null))
      return;
    pRect.left = sRect.left - margin;
    pRect.top = sRect.top - margin;
    pRect.right = sRect.right + margin;
    pRect.bottom = sRect.bottom + margin;
  }  // closes inflateRectFrom

  public int getSize() {
    return 0;
  }  // closes getSize

  /**
   * Before moving, the old bounds are merged into clipRect, so the dirty area covers both the old
   * and the new position. For bounds (0,0,10,10) moved by (5,0), getDirtyRect gives (0,0,15,10). A
   * zero offset returns without setting dirty.
   */
  public void offsetBy(int x, int y) {
    if ((x == 0) && (y == 0))
      return;
    if (clipRect != null)
      clipRect.union(bounds);
    else
      clipRect = new Rect(bounds);
    bounds.offset(x, y);
    dirty = true;
  }  // closes offsetBy

  /**
   * Reads a count followed by x,y float pairs, matching writePoints. Java evaluates the arguments
   * left to right, so x is read before y.
   */
  public static PointF[] readPoints(Parcel src) {
    int count = src.readInt();
    PointF[] points = new PointF[count];
    for (int j = 0; j < count; j++)
      points[j] = new PointF(src.readFloat(), src.readFloat());
    return points;
  }  // closes readPoints

  public static void writePoints(Parcel dest, PointF[] src) {
    dest.writeInt(src.length);
    for (int j = 0; j < src.length; j++) {
      dest.writeFloat(src[j].x);
      dest.writeFloat(src[j].y);
    }  // closes for over points
  }  // closes writePoints

}  // closes DrawTool
