/*
 * Combines a list of child drawing elements into one shape: the outline is all their paths added
 * together, and when a fill paint is set, closed loops of children whose end points meet are found
 * and filled. appendElement adds one child at a time and extends only what that child changes,
 * while the parcel constructor rebuilds everything with rebuildPaths(true). Loop finding first
 * prunes children not connected at both ends, then tracePath starts a depth-first walk that
 * extendPath continues, storing each loop's elements in groups and its path at the same index in
 * fillPaths.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.jallelio.drawportal.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/* FillShape 
*
*  Path filling algorithm
*
*/
public class FillShape extends DrawTool {

    /**
     * When null, no loops are searched and only the outline is drawn.
     */
    public BlurPaint fillPaint;

    public ArrayList<DrawTool> elements;
    public Path outline = new Path();
    /**
     * Kept parallel to groups: each loop adds its path here and its element list to groups in the
     * same step.
     */
    public ArrayList<Path> fillPaths = new ArrayList<Path>(10);
    public ArrayList<ArrayList<DrawTool>> groups = new ArrayList<ArrayList<DrawTool>>(10);


    /**
     * The fill paint is wrapped in a new BlurPaint set to FILL style; the outline is always drawn
     * with brush.
     */
    public FillShape(BlurPaint brush, BlurPaint fillPaint) {
        super(brush, null);
        if (fillPaint != null) {
            this.fillPaint = new BlurPaint(fillPaint);
            this.fillPaint.setStyle(Paint.Style.FILL);
        }
        elements = new ArrayList<DrawTool>(5);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;

        if (fillPaint != null)
            for (Path path : fillPaths)
                canvas.drawPath(path, fillPaint);
        canvas.drawPath(outline, brush);
    }

    @Override
    public void drawAt(Canvas canvas, int x, int y) {
        if (canvas == null)
            return;

        // offset writes the shifted copy into draw and leaves the stored paths at their own
        // coordinates, so draw can be reused for every path.
        Path draw = new Path();
        if (fillPaint != null)
            for (Path path : fillPaths) {
                path.offset(x, y, draw);
                canvas.drawPath(draw, fillPaint);
            }
        outline.offset(x, y, draw);
        canvas.drawPath(draw, brush);
    }

    @Override
    public PointF getStartPoint() {
        // Takes the start point of the most recently appended element; an empty element list
        // throws IndexOutOfBoundsException.
        return elements.get(elements.size()-1).getStartPoint();
    }

    @Override
    public PointF getEndPoint() {
        // Takes the end point of the first element; also throws when elements is empty.
        return elements.get(0).getEndPoint();
    }

    // returns true when at least one closed group exists
    public boolean appendElement(DrawTool dt) {
        // The element must be in the list first because bounds and the incremental rebuild both
        // read it. The return is true whenever any loop exists, not only one created by this
        // element.
        elements.add(dt);
        recomputeBounds();
        rebuildPaths(false);
        dirty = true;
        return groups.size() > 0;
    }

    public final void recomputeBounds() {
        bounds.set(elements.get(0).getDirtyRect());
        for (DrawTool dt : elements)
            bounds.union(dt.getDirtyRect());
    }

    public final void rebuildPaths(boolean full) {

        final long start = System.currentTimeMillis();

        // A full rebuild starts over; the incremental one keeps the outline, groups and fill paths
        // already built and only adds to them.
        if (full) {
            outline.reset();
            fillPaths.clear();
            groups.clear();
        }

        if (elements.size() > 0) {

            // build the outline path from the elements
            if (full) {
                for (DrawTool d : elements) {
                    Path p = d.getPath();
                    if (p != null)
                        outline.addPath(p);
                }
            }
            else {
                // Only the last element's path is added, so each appended element needs its own
                // incremental rebuild or its path never reaches the outline.
                Path p = elements.get(elements.size()-1).getPath();
                if (p != null)
                    outline.addPath(p);
            }
        }

        if (fillPaint != null && elements.size() > 0) {

            // search along chain, looking for a place where it meets up with itself

            ArrayList<DrawTool> working = (ArrayList<DrawTool>)elements.clone();
            // Pruning works on a copy so elements stays intact; elements with a missing end point
            // are dropped and self-closed ones are kept without a neighbour check.
            Iterator<DrawTool> iter = working.iterator();
            while (iter.hasNext()) {
                DrawTool d = iter.next();
                PointF p1 = d.getEndPoint();
                PointF p2 = d.getStartPoint();
                if (p1 == null || p2 == null) {
                    iter.remove();
                    continue;
                }

                // if shape is closed by this element, then ignore it
                if (samePoint(p1, p2))
                    continue;

                // look to see if this points butt up against something
                boolean oneMatch = false;
                boolean twoMatch = false;
                for (DrawTool dDT : working) {
                    if (dDT == d)
                        continue;
                    PointF pOne = dDT.getEndPoint();
                    PointF pTwo = dDT.getStartPoint();

                    // An end counts as matched if it meets either end of any other element, so
                    // direction does not matter here.
                    if ((pOne != null && samePoint(pOne, p1))
                            || (pTwo != null && samePoint(pTwo, p1)))
                        oneMatch = true;

                    if ((pOne != null && samePoint(pOne, p2))
                            || (pTwo != null && samePoint(pTwo, p2)))
                        twoMatch = true;
                    if (oneMatch && twoMatch)
                        break;
                }

                // not connected at both ends, so drop it and scan again
                if (!(oneMatch && twoMatch)) {
                    // Dropping one element can leave earlier ones with a free end, so the scan
                    // restarts. Example: an open chain A-B-C loses A, then B, then C; a triangle
                    // keeps all three.
                    iter.remove();
                    iter = working.iterator();
                }
            }

            if (working.size() == 0)
                return;

            // In incremental mode only loops through the newest element are traced, and only if it
            // survived pruning, so loops found earlier stay as they are.
            final DrawTool d = elements.get(elements.size()-1);

            // create path
            if (full) {
                // redo all groups
                for (DrawTool base : working)
                    tracePath(base, working);
            } else {
                // only the latest element get to affect groups
                if (working.contains(d))
                    tracePath(d, working);
            }
        }
    }

    /**
     * The path begins at base's end point and base adds its geometry through fillPath. A
     * self-closed base becomes a one-element group at once; otherwise the walk continues from
     * base's start point and closes on getting back to its end point.
     */
    public final void tracePath(final DrawTool base, ArrayList<DrawTool> dts) {

            ArrayList<DrawTool> localChain = new ArrayList<DrawTool>(10);
            Path p = new Path();
            localChain.add(base);
            PointF startFill = base.getEndPoint();
            PointF endFill = base.getStartPoint();

            if (startFill == null || endFill == null)
                return;

            // follow connected elements until the chain comes back to its start
            p.moveTo(startFill.x, startFill.y);
            base.fillPath(p);

            if (samePoint(startFill, endFill)) {
                // if it matched close the line, add it to list
                p.close();
                groups.add(localChain);
                fillPaths.add(p);
            }
            else {
                // The walk gets its own copy because extendPath removes elements from the list it
                // is given.
                ArrayList<DrawTool> moreDTs = (ArrayList<DrawTool>)dts.clone();
                extendPath(base, moreDTs, localChain, p, groups, fillPaths, endFill, startFill);
            }
    }

    /**
     * Each candidate whose end or start meets the current point endFill extends a cloned chain and
     * path, so sibling branches never share state. The walk then continues from the candidate's
     * other end; reaching startFill records a loop, otherwise it recurses. Depth is bounded by the
     * element count because every level removes one element from its own copy.
     */
    public final void extendPath(DrawTool base, ArrayList<DrawTool> dts,
            ArrayList<DrawTool> localChain, Path p,
            ArrayList<ArrayList<DrawTool>> allChains,
            ArrayList<Path> paths,
            PointF endFill, PointF startFill) {

            // remove base
            dts.remove(base);
            if (dts.size() == 0)
                return;

            // if shape is closed by this element, then we are done
            if (samePoint(base.getEndPoint(), base.getStartPoint()))
                return;

            // does it match to the next one?
            for (DrawTool dDT : dts) {

                PointF pOne = dDT.getEndPoint();
                PointF pTwo = dDT.getStartPoint();
                if (pOne == null || pTwo == null)
                    continue;

                // try elements end point
                if (samePoint(pOne, endFill)) {
                    // clone p, clone localChain
                    ArrayList<DrawTool> localChain2 = (ArrayList<DrawTool>)localChain.clone();
                    // A match on the candidate's end point adds it through fillPath and continues
                    // from its start point pTwo.
                    Path p2 = new Path(p);

                    localChain2.add(dDT);
                    // extend p2 based on endpoint cases
                    dDT.fillPath(p2);

                    // if into the starting point of p, this is a loop
                    if (samePoint(pTwo, startFill)) {
                        // skip chains already recorded as a group
                        if (!isDuplicateGroup(localChain2)) {
                            // isDuplicateGroup reads only the groups field, while this adds to
                            // allChains; tracePath passes groups, so both refer to the same list.
                            allChains.add(localChain2);
                            p2.close();
                            paths.add(p2);
                        }
                    }
                    else {
                        // recurse again
                        ArrayList<DrawTool> moreDTs = (ArrayList<DrawTool>)dts.clone();
                        extendPath(dDT, moreDTs, localChain2, p2, allChains, paths, pTwo, startFill);
                    }
                }
                // try elements start point
                else if (samePoint(pTwo, endFill)) {
                    // clone p, clone localChain
                    ArrayList<DrawTool> localChain2 = (ArrayList<DrawTool>)localChain.clone();
                    // A match on the start point adds the candidate through clipPath and continues
                    // from its end point pOne; when both ends match, the end-point case above
                    // wins.
                    Path p2 = new Path(p);

                    localChain2.add(dDT);
                    // extend p2 based on endpoint cases
                    dDT.clipPath(p2);

                    // if into the starting point of p, this is a loop
                    if (samePoint(pOne, startFill)) {
                        // skip chains already recorded as a group
                        if (!isDuplicateGroup(localChain2)) {
                            allChains.add(localChain2);
                            p2.close();
                            paths.add(p2);
                        }
                    }
                    else {
                        // recurse again
                        ArrayList<DrawTool> moreDTs = (ArrayList<DrawTool>)dts.clone();
                        extendPath(dDT, moreDTs, localChain2, p2, allChains, paths, pOne, startFill);
                    }
                }
            }
    }
    
    /**
     * Returns true when every element of dts is in one recorded group, ignoring order, so the same
     * loop traced the other way round is rejected. It is a subset test: with group [A,B,C,D]
     * recorded, [A,B,C] also counts as a duplicate.
     */
    public final boolean isDuplicateGroup(ArrayList<DrawTool> dts) {
        for (ArrayList<DrawTool> grp : groups) {
            boolean allFound = true;
            for (DrawTool dt : dts)
                if (grp.contains(dt) == false) {
                    allFound = false;
                    break;
                }
            if (allFound)
                return true;
        }
        return false;
    }

    @Override
    public int getSize() {
        // Type tag written before this shape's data by writeElements; readElements maps 8 back to
        // FillShape.
        return 8;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is superclass data, the element list, then a 1 or 0 flag and the fill paint
        // if present, matching the read order in the parcel constructor.
        super.writeToParcel(dest, flags);
        writeElements(dest, elements, flags);
        if (fillPaint != null) {
            dest.writeInt(1);
            fillPaint.writeToParcel(dest, flags);
        }
        else
            dest.writeInt(0);
    }

    public static final Parcelable.Creator<FillShape> CREATOR
            = new Creator<FillShape>() {
                @Override
                public FillShape createFromParcel(final Parcel source) {
                    return new FillShape(source);
                }

                @Override
                public FillShape[] newArray(final int size) {
                    return new FillShape[size];
                }
    };

    /**
     * Outline, groups and fill paths are not parceled, so they are recomputed with a full rebuild;
     * an empty element list throws in recomputeBounds.
     */
    public FillShape(final Parcel source) {
        super(source);
        elements = readElements(source);
        if (source.readInt() == 1)
            fillPaint = new BlurPaint(source);
        recomputeBounds();
        rebuildPaths(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads a count, then for each element a type tag and that type's data. An unknown tag throws
     * ParcelUnknownTypeException, and tag 8 recurses into nested fill shapes.
     */
    public static ArrayList<DrawTool> readElements(final Parcel source) {
        int length = source.readInt();
        ArrayList<DrawTool> ar = new ArrayList<DrawTool>(length+10);
        for (int i = 0; i < length; i++) {
            int type = source.readInt();
            switch (type) {
            case 1:
                ar.add(new DotStroke(source));
                break;
            case 2:
                ar.add(new LineStroke(source));
                break;
            case 4:
                ar.add(new CubicCurve(source));
                break;
            case 6:
                ar.add(new OvalShape(source));
                break;
            case 3:
                ar.add(new RectangleShape(source));
                break;
            case 7:
                ar.add(new CircleShape(source));
                break;
            case 8:
                ar.add(new FillShape(source));
                break;
            default:
                throw new Utils.ParcelUnknownTypeException(
                    "PrimitiveListElement - Unparceling unknown element type encountered: "
                        + type);
            }
        }
        return ar;
    }

    public static void writeElements(final Parcel dest,
            final ArrayList<DrawTool> ar, final int flags) {
        dest.writeInt(ar.size());
        for (DrawTool dt : ar) {
            dest.writeInt(dt.getSize());
            dt.writeToParcel(dest, flags);
        }
    }
}
