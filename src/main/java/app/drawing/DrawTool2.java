/*
 * Holds the shared state of a drawing tool: cursor and stroke coordinates, a private brush, a
 * bounds rect, flags, and an optional history of CacheTile entries with a parallel array of merge
 * flags. Most drawing and touch hooks here do nothing and return defaults, so the real work is in
 * the history, brush and parcel code. mergeHistory folds overlapping history tiles into parent
 * tiles, and replaceSnapshot rebuilds one tile from the DrawTool objects that point at it; both
 * use dirtyRect as scratch space. Strings and messages go through a weakly held context, so
 * attachContext must run before getString or showToast can produce anything.
 */
package app.drawing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DrawTool2  implements Parcelable {

    /**
     * Seeded from the clock, so randomInRange gives a different sequence on each run.
     */
    public final Random random = new Random(System.currentTimeMillis());

    /**
     * Scratch rect shared by mergeHistory and replaceSnapshot; each call overwrites it, so it
     * holds no lasting state.
     */
    public Rect dirtyRect = new Rect();
    /**
     * Scratch rect that grows to the union of every tile taken into a candidate merge.
     */
    public Rect clipRect = new Rect();

    public ViewPortal listener;

    public boolean active;
    public boolean visible;

    public float startY,startX,lastY,lastX,cursorY,cursorX;
    public boolean pending;
    public boolean locked;
    public int mode;
    public int xferMode;
    public Rect bounds;
    public SoundPlayer soundPlayer;
    public Paint paint;
    public BlurPaint brush;

    /**
     * Indexed like history: during a merge, true marks each tile taken into the new group.
     */
    public boolean[] mergeFlags;
    public WeakReference<Context> contextRef;

    public boolean dirty;
    public ArrayList<CacheTile> history;
    /**
     * Positive means a fixed history capacity and negative means history grows freely; 0, left by
     * the single-argument constructor, means no history list is created.
     */
    public int maxHistory;

    public boolean messagesEnabled;

    public DrawTool2(BlurPaint brush) {
        cursorX = cursorY = startY = startX = lastY = lastX = cursorY = cursorX = 0;
        this.brush = new BlurPaint(brush);
        dirty = false;
        listener = null;
        active = false;
        visible = false;
        bounds = new Rect();
        pending = false;
        locked = false;
        // init runs after every field above is set, so an override can rely on them.
        init();
    }

    public boolean isDirty(){
        return dirty;
    }

    /**
     * The weak reference lets the context be collected while the tool lives; getString then falls
     * back to an empty string.
     */
    public void attachContext(Context context){
        soundPlayer = new SoundPlayer(context);
        contextRef = new WeakReference<>(context);
    }

    public void setListener(ViewPortal listener) {
        this.listener = listener;
    }

    public DrawTool2(BlurPaint info, int maxHistory, int mode) {
        this(info);
        // Zero is rejected here because 0 marks a tool built without history.
        if (maxHistory == 0) {
            throw new IllegalArgumentException("DrawTool constructor maxhistory is 0");
        }
        this.maxHistory = maxHistory;
        if (this.maxHistory > 0) {
            // Both the list and the flag array get one slot more than the limit, so flags can
            // index up to maxHistory + 1 tiles.
            history = new ArrayList<>(this.maxHistory + 1);
            mergeFlags = new boolean[this.maxHistory + 1];
        } else {
            // Negative limit: mergeFlags is left null here and is sized on each mergeHistory call
            // instead.
            history = new ArrayList<>(20);
        }
        xferMode = mode;
        paint = new Paint();
        // The mode is used as an ordinal into PorterDuff.Mode.values(), so it must lie within that
        // array or construction throws.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[xferMode]));
    }

    public void init(){}

    /**
     * Resets pending and dirty, releases sounds, and recycles every stored tile bitmap before
     * emptying the list; with maxHistory 0 there is no list to touch.
     */
    public void clearHistory() {
        pending = false;
        dirty = false;
        if (soundPlayer != null) {
            soundPlayer.releaseAll();
        }
        if (maxHistory != 0) {
            for (CacheTile tile : history) {
                Bitmap bitmap = tile.bitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            history.clear();
        }
    }

    public void drawContent(Canvas canvas) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * Only toggles the brush's random-color switch; nothing else is enabled or disabled.
     */
    public void setEnabled(boolean enabled){
        brush.randomColorOn = enabled;
    }

    public boolean step() {
        return false;
    }

    public boolean undo() {
        return false;
    }

    public boolean canDraw(){
        return true;
    }

    public void setAlpha2(int i) {
        brush.setAlpha(i);
    }

    public void setColor2(int color) {
        brush.setColor(color);
    }

    /**
     * Repeatedly finds two history tiles that overlap enough, collects the tiles between them that
     * touch the growing group, and replaces all of them with one parent tile at the first tile's
     * position. After each merge the scan restarts from index 0, so it ends only when no pair
     * qualifies. Lists of fewer than two tiles are left as they are.
     */
    public void mergeHistory(){
        if (history.size() < 2){
            return;
        }
        int lenI;
        CacheTile obj,obj1,other;
        int area;
        boolean changes;
        System.nanoTime();
        if (maxHistory < 0){
            // Unbounded history has no fixed flag array, so one is sized to the current list on
            // each call.
            mergeFlags = new boolean[history.size()+1];
        }
        for (int i1 = 0;i1<history.size();i1++){
            changes = false;
            obj = history.get(i1);//obj is the initial image
            for (int i2 = i1+1;i2<history.size();i2++){
                //check if images intersect
                obj1 = history.get(i2);
                // Rect.intersects needs a real overlap, so tiles that only share an edge are never
                // merged.
                if (!Rect.intersects(obj.bounds,obj1.bounds)){
                    continue;
                }
                dirtyRect.set(obj.bounds);
                dirtyRect.union(obj1.bounds);
                // Example: tiles (0,0,10,10) and (5,0,15,10) give area 200 against a union of 150,
                // so they merge; (0,0,10,10) and (9,9,19,19) give 200 against 361 and are skipped.
                area = (obj.bounds.width()*obj.bounds.height())+(obj1.bounds.width()*obj1.bounds.height());
                //merge only when the two overlap enough that their areas sum to more than their union
                if (area > dirtyRect.width()*dirtyRect.height()){
                    // Flags are cleared for each candidate pair so that leftovers from a rejected
                    // pair can't join this group.
                    Arrays.fill(mergeFlags, false);
                    clipRect.set(obj1.bounds);
                    lenI = 2;
                    // Tiles strictly between the pair join the group when they touch clipRect;
                    // after each join the scan restarts at i1 + 1, because the larger clipRect may
                    // now touch tiles already passed.
                    for (int i3 = i1+1;i3<i2;i3++){
                        if (mergeFlags[i3]){
                            continue;
                        }
                        other = history.get(i3);
                        if (!Rect.intersects(clipRect,other.bounds)){
                            continue;
                        }
                        mergeFlags[i3] = true;
                        clipRect.union(other.bounds);
                        lenI++;
                        area += other.bounds.width()*other.bounds.height();
                        //try another with this extra one in clipRect
                        i3= i1;
                    }
                    clipRect.union(obj.bounds);
                    // The group is kept only if the summed tile areas still exceed the area of the
                    // full union, first tile included; otherwise i1 stays unflagged and the next
                    // i2 is tried.
                    if (area > clipRect.width() * clipRect.height()){
                        mergeFlags[i2] = true;
                        mergeFlags[i1] = true;
                    }
                    if (mergeFlags[i1]){
                        // The parent tile has no bitmap of its own, takes the group's union as
                        // bounds, keeps its children in history order from i1 to i2, and is dirty
                        // if any child is.
                        obj1 = new CacheTile(clipRect, null,false);
                        obj1.children = new ArrayList<>(lenI);
                        for (int i3 = i1;i3 <= i2;i3++) {
                            if (!mergeFlags[i3]) {
                                continue;
                            }
                            obj = history.get(i3);
                            obj1.children.add(obj);
                            if (obj.dirty){
                                obj1.dirty = true;
                            }
                        }
                        //remove from the end so that lower indices stay valid
                        for (int i3 = i2;i3>= i1;i3--) {
                            if (!mergeFlags[i3]) {
                                continue;
                            }
                            history.remove(i3);
                        }
                        // The parent takes the first member's index, so tiles before i1 keep their
                        // positions.
                        history.add(i1,obj1);
                        changes = true;
                        break;
                    }
                }
            }
            if (changes){
                i1 = -1;//restart from the first tile after the loop increment
            }
        }
    }

    /**
     * Recycles the replaced tile's bitmap, then finds every DrawTool whose flags field is that
     * exact tile object, unions their dirty rects into the new tile's bounds and points them at
     * the new tile. The new tile takes the old one's place in history; if no tool referenced it,
     * the old tile is simply removed.
     */
    public void replaceSnapshot(CacheTile replace,ArrayList<DrawTool> arr){
        if (replace.bitmap != null){
            replace.bitmap.recycle();
        }
        // Built with whatever dirtyRect holds now; its bounds are set below once the matching
        // tools are known.
        CacheTile newSnapshot = new CacheTile(dirtyRect,null,replace.dirty);
        boolean dRSet = true;
        for (DrawTool drawTool:arr){
            // Compared by reference, so only tools linked to this exact tile are moved.
            if (drawTool.flags == replace){
                if (dRSet){
                    dirtyRect.set(drawTool.getDirtyRect());
                }else {
                    dirtyRect.union(drawTool.getDirtyRect());
                }
                dRSet = false;
                drawTool.flags = newSnapshot;
            }
        }
        if (!dRSet){
            newSnapshot.setBounds(dirtyRect);
            history.set(history.indexOf(replace),newSnapshot);
        }else {
            //remove obj from history
            history.remove(replace);
        }

    }

    /**
     * Returns a value from min up to, but not including, min + range; for range 10 and min 5 that
     * is [5, 15).
     */
    public float randomInRange(float range,float min){
        return (random.nextFloat()*range)+min;
    }

    public void showMessage(int id){
        showToast(getString(id));
    }

    /**
     * Shows nothing unless messages are enabled and the context is still alive; the context must
     * be both an Activity and a ServiceCallbacks, or the casts throw.
     */
    public void showToast(String message) {
        if (messagesEnabled && contextRef != null) {
            Activity act = (Activity) contextRef.get();
            if (act != null) {
                ((ServiceCallbacks) act).saveImage(message, 48, 1);
            }
        }
    }

    public void deactivate() {
        active = false;
        locked = false;
    }

    /**
     * The argument is ignored; the same shared bounds rect is returned.
     */
    public Rect getBounds(int requestedBounds) {
        return bounds;
    }

    /**
     * Returns an empty string when no context is attached or it has been collected.
     */
    public String getString(int id) {
        String str = "";
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                str = context.getString(id);
            }
        }
        return str;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onCleared(){};

    public void release() {
        if (soundPlayer != null) {
            soundPlayer.releaseAll();
        }
    }

    /**
     * The blur radius depends on stroke width, so it is recomputed after every width change.
     */
    public void setStrokeWidth2(float width) {
        brush.setStrokeWidth(width);
        releaseAll();
    }

    /**
     * Recomputes only the brush blur: a size percentage above zero sets the blur radius from
     * stroke width, and zero turns blur off.
     */
    public void releaseAll(){
        if (brush.slot > 0) {
            // Example: width 20 and slot 50 give 20 * 50 / 200 = 5, so slot 100 yields half the
            // stroke width.
            brush.setBlurRadius((brush.getStrokeWidth() * brush.slot) / 200f);
        } else {
            brush.setBlurEnabled(false);
        }
    }

    public void onChange(int requestedBounds, boolean forward) {
    }

    public boolean isPending(){
        return pending;
    }

    public int getHandleCount() {
        return 0;
    }

    public int getToolSerial() {
        return 0;
    }

    public boolean canDrawAt(int requestedBounds){
        return false;
    }

    /**
     * Exact float equality, with no tolerance.
     */
    public static boolean samePoint(PointF a, PointF b) {
        return a.x == b.x && a.y == b.y;
    }

    /**
     * Rotates every point strictly between indexA and indexB so that the line from the first
     * endpoint to the second lies along the positive x axis. The absolute y of each rotated point
     * is then its perpendicular distance from that line, and the largest distance is returned.
     */
    public static float maxDistanceFromLine(ArrayList<PointF> points, int indexA, int indexB) {
        //Find the point with the maximum distance from line between start and end
        float dist;
        double lineLen;
        int indexZ = indexB - indexA - 1;
        // Adjacent or equal indices leave no points in between, so the result is 0.
        if (indexZ < 1) {
            return 0;
        }
        float max = 0f;
        PointF rotPoint, eq;
        PointF p1 = points.get(indexA);
        PointF p2 = points.get(indexB);
        rotPoint = new PointF();
        eq = new PointF(p2.x - p1.x, p2.y - p1.y);
        lineLen = Math.hypot(eq.x, eq.y);
        // acos only yields 0 to pi, so the sign is flipped when the line points toward larger y to
        // rotate it the right way. Example: p1 (0,0) and p2 (0,10) give a = -pi/2, and point (3,5)
        // rotates to (5,-3), a distance of 3.
        double a = Math.acos(eq.x / lineLen);
        if (p2.y > p1.y) {
            a *= -1;
        }
        double cosA = Math.cos(a);
        double sinA = Math.sin(a);
        PointF point;
        for (indexZ = indexA + 1; indexZ < indexB; indexZ++) {
            point = points.get(indexZ);
            rotPoint.set(point);
            rotPoint.x -= p1.x;
            rotPoint.y -= p1.y;
            point = new PointF((float) ((rotPoint.x * cosA) - (rotPoint.y * sinA)), (float) ((rotPoint.x * sinA) + (rotPoint.y * cosA)));
            dist = Math.abs(point.y);
            max = Math.max(max, dist);
        }
        return max;
    }

    public static float distance(PointF p1, PointF p2) {
        return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Returns the unsigned angle in radians, 0 to pi, from the dot product divided by both
     * lengths.
     */
    public static float angleBetween(PointF o, PointF v) {
        float dot = o.x * v.x;
        return (float) Math.acos((dot + (o.y * v.y)) / o.length() / v.length());
    }

    public void setSizePercent(int prog) {
        // Clamped to 0..100 before narrowing, so the value always fits in a byte; 150 becomes 100.
        brush.slot = (byte) ((prog < 0 ? 0 : prog > 100 ? 100 : prog));
        releaseAll();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    public DrawTool2(Parcel in) {
        listener = null;
        active = false;
        dirty = in.readByte() != 0;
        visible = in.readByte() != 0;
        mode = in.readInt();
        brush = new BlurPaint(in);
        cursorX = in.readFloat();
        cursorY = in.readFloat();
        lastX = in.readFloat();
        lastY = in.readFloat();
        startX = in.readFloat();
        startY = in.readFloat();
        pending = in.readByte() != 0;
        locked = in.readByte() != 0;
        bounds = new Rect();
        bounds.readFromParcel(in);
        maxHistory = in.readInt();
        xferMode = in.readInt();
        // History and paint are rebuilt as in the full constructor but start empty, because tiles
        // are not parcelled. With maxHistory 0, both history and paint stay null.
        if (maxHistory > 0){
            history = new ArrayList<>(maxHistory + 1);
            mergeFlags = new boolean[maxHistory + 1];
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[xferMode]));
        }else if (maxHistory < 0){
            history = new ArrayList<>(20);
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[xferMode]));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // History, listener, sound player, context and paint are not written, so a restored tool
        // needs attachContext again and starts with no tiles.
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(mode);
        brush.writeToParcel(dest, flags);
        dest.writeFloat(cursorX);
        dest.writeFloat(cursorY);
        dest.writeFloat(lastX);
        dest.writeFloat(lastY);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        bounds.writeToParcel(dest,flags);
        dest.writeInt(maxHistory);
        dest.writeInt(xferMode);
    }

    public static final Parcelable.Creator<DrawTool2> CREATOR = new Parcelable.Creator<DrawTool2>() {
        @Override
        public DrawTool2 createFromParcel(Parcel in) {
            return new DrawTool2(in);
        }

        @Override
        public DrawTool2[] newArray(int size) {
            return new DrawTool2[size];
        }
    };
}
