/*
 * Grows a procedural branching tree one step per grow call, as a recursive structure of Tree3
 * nodes. Each node owns a mutable BranchData for its own trunk. Every grow appends one PathStroke
 * segment made of numSteps small, wandering steps, then widens the older segments so the base
 * stays thickest. When the trunk passes its branch or leaf thresholds, createBranch derives a
 * child BranchData for a new Tree3 at the segment end, and createLeaf adds a ShrinkingBlob beside
 * the tip. grow recurses into subtrees and merges their bounds, draw paints all stems before any
 * leaves, and the whole tree is written to and rebuilt from a Parcel recursively.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.ArrayList;
import java.util.Random;

public class Tree3 extends DrawTool {

    /**
     * grow changes angle, dev, nextBranch and nextLeaf in place, so a BranchData handed to two
     * trees would be advanced by both.
     */
    public BranchData branch;
    /**
     * A fill copy of brush that takes the colour of the constructor's second paint; it is used for
     * leaves and passed on to children.
     */
    public BlurPaint paint;
    public ArrayList<PathStroke> stems;
    public ArrayList<Tree3> subtrees;
    /**
     * Null when branch.hasLeaves is false; every access is guarded by that flag.
     */
    public ArrayList<ShrinkingBlob> leaves;
    /**
     * The tree's own copy of the start point, moved to the end of each new segment.
     */
    public PointF tip;
    /**
     * Set to 1 + stems.size() * rate before the new segment is added. Growth stops once it reaches
     * branch.size, and fractions of size decide where branches and leaves appear.
     */
    public float length;
    /**
     * Counts of children and leaves already added; their parity alternates the side the next one
     * goes on.
     */
    public int grownBranches;
    public int grownLeaves;
    /**
     * A random starting side, so trees do not all begin their alternation on the same side.
     */
    public boolean leftSide;

    public Tree3(BlurPaint brush, BlurPaint paint, BranchData branch, PointF point, Random random){
        super(brush, random);
        stems = new ArrayList<>(50);
        subtrees = new ArrayList<>(10);
        this.paint = new BlurPaint(brush);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(paint.getColor());
        if(branch.hasLeaves){
            leaves = new ArrayList<>(10);
        }
        this.branch = branch;
        tip = new PointF(point.x, point.y);
        length = 1.0f;
        grownBranches = 0;
        grownLeaves = 0;
        leftSide = this.random.nextBoolean();
        // Grows the first segment at once, which may already create children inside this
        // constructor.
        grow();
    }

    @Override
    public void setRandom(Random random) {
        this.random = random;
        // Hands the same Random down the whole subtree.
        for(Tree3 subtree : subtrees)
            subtree.setRandom(random);
    }

    public final ShrinkingBlob createLeaf(float angle){
        float leafAngle;
        boolean side;

        // leftSide flips the parity rule: with leftSide true, the first leaf (0 grown) gets side
        // false, the next gets true, and so on.
        if(leftSide)
            side = (grownLeaves % 2 != 0);
        else
            side = (grownLeaves % 2 == 0);
        angle = angle * -1;

        // The offset is PI/2 plus a random value in [-0.25, 0.25), which places the leaf roughly
        // perpendicular to the negated branch angle.
        if(side)
            leafAngle = angle - (0.5f * random.nextFloat() + (float)(Math.PI/2) - 0.25f);
        else
            leafAngle = angle + (0.5f * random.nextFloat() + (float)(Math.PI/2) - 0.25f);

        // leafDensity is truncated to an int here.
        ShrinkingBlob blob = new ShrinkingBlob(paint, tip, (int)branch.leafDensity, random, leafAngle, true);
        return blob;
    }

    /**
     * Recurses depth-first, so every leaf in the subtree is drawn.
     */
    public final void drawLeaves(Canvas canvas){
        if(branch.hasLeaves) {
            for (ShrinkingBlob leaf : leaves) {
                leaf.draw(canvas);
            }
        }
        for(Tree3 subtree : subtrees){
            subtree.drawLeaves(canvas);
        }
    }

    /**
     * draw calls this for the whole tree before drawLeaves, so leaves end up on top of every stem,
     * not just this node's.
     */
    public final void drawStems(Canvas canvas){
        for(PathStroke stem : stems){
            stem.draw(canvas);
        }
        for(Tree3 subtree : subtrees){
            subtree.drawStems(canvas);
        }
    }

    public final BranchData createBranch(){
        BranchData data = new BranchData();
        float composite;
        float size;
        float side;

        // side is +1 or -1 and alternates with each child, so the child's angle is the parent's
        // current angle plus or minus 1.2 rad.
        if(leftSide)
            side = (grownBranches % 2 != 0) ? 1 : -1;
        else
            side = (grownBranches % 2 == 0) ? 1 : -1;

        data.hasRoots = branch.hasRoots;
        composite = side * 1.2f + branch.angle;
        data.angle = composite;
        data.maxAngleDev = branch.maxAngleDev;
        // Children wander 1.5 times more per step than their parent.
        data.maxVar = branch.maxVar * 1.5f;

        // Java's % keeps the sign, so the result lies in (-2PI, 2PI) before being mapped into
        // [-PI/2, 3PI/2].
        composite = (float)(data.angle % (Math.PI * 2));
        data.angle = composite;
        // wrap the angle into the -PI/2 to 3PI/2 range
        if(composite > Math.PI * 3/2.0) {
            // For example, 5.0 rad exceeds 3PI/2 (about 4.712) and becomes -(6.283 - 5.0) =
            // -1.283.
            data.angle = -((float)(Math.PI * 2) - data.angle);
        } else if (composite < -Math.PI / 2.0) {
            data.angle = (float)(Math.PI * 2) + data.angle;
        }
        // A root branch pointing into the upper half is mirrored; for example, 1.0 becomes -1.0.
        if(data.hasRoots && data.angle > 0 && data.angle < Math.PI){
            data.angle = data.angle * -1;
        }
        data.startAngle = data.angle;
        // side is recomputed from the child's final direction and sets the sign of dev below.
        side = data.angle > Math.PI/2.0 ? -1 : 1;

        // The child's size starts from the parent's remaining length, reduced by up to 30%. For
        // example, size 40 at length 10 gives 30; a random value of 0.5 gives 25.5, and a non-root
        // child is then capped at 20. The floor is 1.5, and a root at the first level keeps the
        // parent's full size.
        size = (float)(branch.size - length);
        data.size = size * (1 - 0.3f * random.nextFloat());
        if(data.size < 1.5){
            data.size = 1.5f;
        }else if(data.hasRoots && branch.firstBranch == 0){
            data.size = branch.size;
        }else if(!data.hasRoots){
            if(data.size > branch.size/2){
                data.size = branch.size/2;
            }
        }

        // Root children at the first level get 2 branches; every other child gets one fewer than
        // its parent, so nesting ends when the count reaches 0.
        if(data.hasRoots && branch.firstBranch == 0){
            data.maxBranches = 2;

        }else
            data.maxBranches = branch.maxBranches - 1;

        // For example, with size 20, maxBranches 2 and maxVar 0.15: 0.01/20*4 - 0.003 = -0.001,
        // and side then sets the sign.
        composite = 0.01f/data.size * data.maxBranches * data.maxBranches - data.maxVar/50.0f;
        data.dev = composite * side;

        data.step = branch.step;
        data.numSteps = branch.numSteps;
        if(branch.hasRoots)
            data.rate = 0.5f;
        else
            data.rate = branch.rate;

        // Root branches never carry leaves; other children get one fewer leaf than their parent.
        data.hasLeaves = !data.hasRoots;
        data.maxLeaves = branch.maxLeaves - 1;
        data.nextLeaf = branch.firstLeaf;
        data.firstLeaf = branch.firstLeaf;
        data.lastLeaf = branch.lastLeaf;
        data.leafDensity = branch.leafDensity;

        // Children smaller than 3 never branch. Roots branch between 40% and 60% of their size.
        // Other children start at 0.5 - 0.05*maxBranches, so 3 branches start at 0.35, and they
        // end at 95% of the parent's lastBranch.
        if(data.size < 3){
            data.maxBranches = 0;
        }else if(data.hasRoots){
            data.nextBranch = 0.4f;
            data.firstBranch = 0.4f;
            data.lastBranch = 0.6f;
        }else{
            if(data.maxBranches == 1) {
                data.nextBranch = 0.5f;
                data.firstBranch = 0.5f;
            }else{
                data.firstBranch = 0.5f - data.maxBranches * 0.05f;
                data.nextBranch = data.firstBranch;
            }
            data.lastBranch = branch.lastBranch * 0.95f;
        }

        return data;
    }

    public final boolean grow(){
        boolean updated = false;
        float partialWidth;
        float newX;
        float newY;

        // Once length reaches branch.size, this trunk stops growing; only its children and leaves
        // are still updated.
        if(length < branch.size){
            BlurPaint segmentPaint = new BlurPaint(brush);
            // The new segment keeps width 1 until the next grow call widens it in the loop further
            // down.
            segmentPaint.setStrokeWidth(1);
            PathStroke segment = new PathStroke(segmentPaint, tip);
            newX = tip.x;
            newY = tip.y;

            // Each step moves step units along angle; y is subtracted because canvas y grows
            // downward, so angle PI/2 heads up the screen.
            for(int j=0; j<branch.numSteps; j++){
                newX += branch.step * (float)Math.cos(branch.angle);
                newY -= branch.step * (float)Math.sin(branch.angle);
                segment.addPoint(newX, newY);
                // dev acts as a steady curl; once a curling branch comes within 0.05 of vertical,
                // the curl is cancelled.
                branch.angle = branch.angle + branch.dev;
                if(Math.abs(branch.dev) > 0.005 && (Math.abs(branch.angle - Math.PI/2.0)<0.05))
                    branch.dev = 0;// straighten out the trunk

                // Random jitter of up to plus or minus maxVar/2 per step.
                branch.angle = branch.angle + branch.maxVar * (random.nextFloat() - 0.5f);
                // The angle is clamped to startAngle plus or minus maxAngleDev, and the curl is
                // reversed so the branch bends back.
                if(branch.angle-branch.startAngle > branch.maxAngleDev){
                    branch.angle = branch.startAngle + branch.maxAngleDev;
                    branch.dev = -1 * branch.dev;
                }
                if(branch.angle - branch.startAngle < -branch.maxAngleDev){
                    branch.dev = -1 * branch.dev;
                    branch.angle = branch.startAngle - branch.maxAngleDev;

                }
            }
            tip.x = newX;
            tip.y = newY;
            // For example, 4 existing stems at rate 0.5 give length 3.
            partialWidth = stems.size() * branch.rate;
            length = 1 + partialWidth;

            if(branch.maxBranches > 0) {
                if(branch.maxBranches == 1){
                    // With a single allowed branch, exactly one child is made once length passes
                    // firstBranch * size.
                    if(length > branch.firstBranch * branch.size && grownBranches == 0) {
                        BranchData newData = createBranch();
                        // The child starts at the new segment's end, which is where tip has just
                        // moved.
                        Tree3 newtree = new Tree3(brush, paint, newData, segment.getEndPoint(), random);
                        subtrees.add(newtree);
                        grownBranches = 1;
                    }
                }else if (grownBranches < branch.maxBranches && length > branch.nextBranch * branch.size) {

                    BranchData newData = createBranch();
                    Tree3 newtree = new Tree3(brush, paint, newData, segment.getEndPoint(), random);
                    subtrees.add(newtree);
                    grownBranches++;
                    // With, say, first 0.35, last 0.76 and 3 branches, the spacing is 0.205, so
                    // after the first child nextBranch is 0.555 plus or minus 0.1025.
                    partialWidth = (branch.lastBranch - branch.firstBranch);
                    partialWidth = partialWidth / (float)(branch.maxBranches - 1);
                    branch.nextBranch = branch.firstBranch + (grownBranches * partialWidth) + partialWidth * (random.nextFloat() - 0.5f);
                }
            }

            if(branch.hasLeaves && branch.maxLeaves > 0){
                if(branch.maxLeaves==1){
                    if(length > branch.firstLeaf * branch.size && grownLeaves == 0){
                        leaves.add(createLeaf(branch.angle));
                        grownLeaves = 1;
                    }
                }else if(grownLeaves < branch.maxLeaves && length > branch.nextLeaf * branch.size){

                    leaves.add(createLeaf(branch.angle));
                    grownLeaves++;
                    partialWidth = branch.lastLeaf - branch.firstLeaf;
                    // This branch is only reached when maxLeaves is above 1, so the divisor is at
                    // least 1.
                    partialWidth = partialWidth / (branch.maxLeaves - 1);
                    branch.nextLeaf = branch.firstLeaf + (grownLeaves * partialWidth) + partialWidth * (random.nextFloat() - 0.5f);
                }
            }

            // bounds restart from the new segment. Stem i is given width length - i*rate, so with
            // length 3 and rate 0.5 the widths are 3, 2.5, 2 and 1.5, and each stem's rectangle is
            // merged after its width changes.
            bounds.set(segment.getDirtyRect());
            for(int i = 0; i<stems.size(); i++){
                PathStroke stem = stems.get(i);
                stem.setStrokeWidth(length - i * branch.rate);
                bounds.union(stem.getDirtyRect());
            }

            // Appended after the loop, so the newest segment is not widened in the same call.
            stems.add(segment);
            updated = true;
            dirty = true;
        }

        // Children keep growing every call even after this trunk has finished, and their bounds
        // are merged in.
        for(Tree3 subtree : subtrees){
            if(subtree.grow()){
                updated = true;
                dirty = true;
            }
            bounds.union(subtree.bounds);
        }

        if(branch.hasLeaves){
            for(ShrinkingBlob leaf : leaves){

                // A leaf that reports isComplete counts as a change, so the tree stays marked
                // dirty.
                if(leaf.isComplete()){
                    updated = true;
                    dirty = true;
                }
                bounds.union(leaf.getDirtyRect());
            }
        }

        return updated;
    }

    @Override
    public void draw(Canvas canvas) {
        if(canvas!=null){
            drawStems(canvas);
            drawLeaves(canvas);
        }
    }

    @Override
    public boolean isComplete() {
        // Each call advances the tree by one step and reports whether anything in it changed.
        return grow();
    }


    /*************************************************************************
     * Implementation of Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Tree3(Parcel): base, branch, paint, stems, subtrees
        // (recursively and inline), leaves, tip, length, grownBranches, leftSide. Each leaf stores
        // its bounds, a flags int (locked in bit 8, dirty in bit 0), four control points with
        // their velocities, and its life.
        super.writeToParcel(dest, flags);
        int i;
        branch.writeToParcel(dest,flags);
        paint.writeToParcel(dest,flags);
        PathStroke.writeStrokes(dest, stems, flags);
        dest.writeInt(subtrees.size());
        for(Tree3 subtree : subtrees){
            subtree.writeToParcel(dest,flags);
        }
        if(branch.hasLeaves){
            dest.writeInt(leaves.size());
            for(ShrinkingBlob leaf : leaves){
                leaf.bounds.writeToParcel(dest,flags);
                // Storing two boolean flags together in a single integer
                dest.writeInt(((leaf.locked?1:0) << 8) | (leaf.dirty?1:0));
                for(i=0; i<4; i++){
                    dest.writeFloat(leaf.controlPoints[i].x);
                    dest.writeFloat(leaf.controlPoints[i].y);
                    dest.writeFloat(leaf.velocities[i].x);
                    dest.writeFloat(leaf.velocities[i].y);
                }
                dest.writeInt(leaf.life);
            }
        }else{
            // A zero count is still written, because the reader always reads this int.
            dest.writeInt(0);
        }
        tip.writeToParcel(dest,flags);
        dest.writeFloat(length);
        dest.writeInt(grownBranches);
        dest.writeByte((byte)(leftSide?1:0));
    }

    // Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<Tree3> CREATOR = new Parcelable.Creator() {
        public Tree3 createFromParcel(Parcel source) {
            return new Tree3(source);
        }

        public Tree3[] newArray(int size) {
            return new Tree3[size];
        }
    };

    // Deserialization constructor
    public Tree3(Parcel in) {
        // Reads fields in the write order. The leaf count is always consumed, but the list is
        // built only when hasLeaves is set, and grownLeaves is rebuilt from that count.
        super(in);
        int i, num;
        branch = new BranchData(in);
        paint = new BlurPaint(in);
        stems = PathStroke.readStrokes(in);
        num = in.readInt();
        subtrees = new ArrayList<Tree3>(num);
        for(i=0; i<num; i++)
            subtrees.add(new Tree3(in));
        num = in.readInt();
        if(branch.hasLeaves){
            leaves = new ArrayList<ShrinkingBlob>(num);
            for(i=0; i<num; i++){
                leaves.add(new ShrinkingBlob(in, paint));
            }
            grownLeaves = num;
        }
        tip = new PointF();
        tip.readFromParcel(in);
        length = in.readFloat();
        grownBranches = in.readInt();
        leftSide = (in.readByte()!=0);
    }

    /**
     * Parameters for one trunk. Angles are in radians; firstBranch, lastBranch, nextBranch,
     * firstLeaf, lastLeaf and nextLeaf are fractions of size; nextBranch and nextLeaf are the
     * thresholds for the next child or leaf.
     */
    public static class BranchData implements Parcelable{

        public float startAngle;
        public float maxAngleDev;
        public float step;
        public float rate;
        public float size;
        public float angle;
        public float dev;
        public float maxVar;
        public int numSteps;
        public boolean hasLeaves;
        public boolean hasRoots;
        public float firstBranch;
        public float lastBranch;
        public float nextBranch;
        public int maxBranches;
        public float firstLeaf;
        public float lastLeaf;
        public float nextLeaf;
        public int maxLeaves;
        public float leafDensity;

        /**
         * All fields start at zero or false, so the caller must fill in every parameter it needs.
         */
        public BranchData(){

        }

        @Override
        public String toString() {
            return "BranchData{" +
                    "mStartAngle=" + startAngle +
                    ", mMaxAngleDev=" + maxAngleDev +
                    ", mStep=" + step +
                    ", mRate=" + rate +
                    ", mSize=" + size +
                    ", mAngle=" + angle +
                    ", mDev=" + dev +
                    ", mMaxVar=" + maxVar +
                    ", mNumSteps=" + numSteps +
                    ", hasleaves=" + hasLeaves +
                    ", hasroots=" + hasRoots +
                    ", mFirstBranch=" + firstBranch +
                    ", mLastBranch=" + lastBranch +
                    ", mNextBranch=" + nextBranch +
                    ", mMaxBranches=" + maxBranches +
                    ", mFirstLeaf=" + firstLeaf +
                    ", mLastLeaf=" + lastLeaf +
                    ", mNextLeaf=" + nextLeaf +
                    ", mMaxLeaves=" + maxLeaves +
                    '}';
        }







        /*************************************************************************
         * Implementation of Parcelable
         */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match BranchData(Parcel); each boolean is stored as one byte.
            dest.writeFloat(startAngle);
            dest.writeFloat(maxAngleDev);
            dest.writeFloat(step);
            dest.writeFloat(rate);
            dest.writeFloat(size);
            dest.writeFloat(angle);
            dest.writeFloat(dev);
            dest.writeFloat(maxVar);
            dest.writeInt(numSteps);
            dest.writeByte((byte)(hasLeaves?1:0));
            dest.writeByte((byte)(hasRoots?1:0));
            dest.writeFloat(firstBranch);
            dest.writeFloat(lastBranch);
            dest.writeFloat(nextBranch);
            dest.writeInt(maxBranches);
            dest.writeFloat(firstLeaf);
            dest.writeFloat(lastLeaf);
            dest.writeFloat(nextLeaf);
            dest.writeInt(maxLeaves);
            dest.writeFloat(leafDensity);

        }

        // Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
        public static final Parcelable.Creator<BranchData> CREATOR = new Parcelable.Creator() {
            public BranchData createFromParcel(Parcel source) {
                return new BranchData(source);
            }

            public BranchData[] newArray(int size) {
                return new BranchData[size];
            }
        };

        // Deserialization constructor
        public BranchData(Parcel in) {
            // Reads in exactly the order writeToParcel writes.
            startAngle = in.readFloat();
            maxAngleDev = in.readFloat();
            step = in.readFloat();
            rate = in.readFloat();
            size = in.readFloat();
            angle = in.readFloat();
            dev = in.readFloat();
            maxVar = in.readFloat();
            numSteps = in.readInt();
            hasLeaves = (in.readByte()!=0);
            hasRoots = (in.readByte()!=0);
            firstBranch = in.readFloat();
            lastBranch = in.readFloat();
            nextBranch = in.readFloat();
            maxBranches = in.readInt();
            firstLeaf = in.readFloat();
            lastLeaf = in.readFloat();
            nextLeaf = in.readFloat();
            maxLeaves = in.readInt();
            leafDensity = in.readFloat();
        }
    }
}
