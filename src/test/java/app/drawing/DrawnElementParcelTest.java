/*
 * Each test writes a drawing object to a Parcel, rewinds it and reads it back through its CREATOR.
 * It then checks that reading used up every written byte and that the read-back object matches the
 * original in element types, points, leaves or branch circles.
 */
package app.drawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.os.Parcel;
import app.drawing.brush.BranchBrush;
import app.drawing.brush.Tree3;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawnElementParcelTest {

    /**
     * Flags 0 are passed to writeToParcel. Rewinding to position 0 is needed because writing
     * leaves the position at the end, and reading from there would find no data.
     */
    private static Parcel written(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /** A filled shape comes back from a saved drawing with each element as the class it was, in order. */
    @Test
    public void fillShapeKeepsItsElementTypes() {
        BlurPaint brush = new BlurPaint();
        brush.setStrokeWidth(4);
        FillShape shape = new FillShape(brush, brush);
        shape.appendElement(new DotStroke(brush, 5, 5));
        shape.appendElement(new LineStroke(brush, new PointF(5, 5), new PointF(40, 5)));
        shape.appendElement(new CubicCurve(brush, null, new PointF(40, 5), new PointF(50, 20), new PointF(30, 40), new PointF(5, 40)));
        shape.appendElement(new OvalShape(brush, null, 20, 20, 8, 6, 0));
        Parcel parcel = written(shape);
        FillShape back = FillShape.CREATOR.createFromParcel(parcel);
        // A dataAvail of 0 shows that the reader consumed everything the writer wrote; a field
        // written but not read back would leave bytes behind.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        // The expected types follow the order in which the elements were appended, so this also
        // checks that the order is kept.
        Class<?>[] types = {DotStroke.class, LineStroke.class, CubicCurve.class, OvalShape.class};
        assertEquals(types.length, back.elements.size());
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i], back.elements.get(i).getClass());
        // Element 1 is the line stroke, so its start (5, 5) and end (40, 5) must come back equal.
        assertEquals(shape.elements.get(1).getStartPoint(), back.elements.get(1).getStartPoint());
        assertEquals(shape.elements.get(1).getEndPoint(), back.elements.get(1).getEndPoint());
    }

    /** A grown tree with leaves is read back whole, with its leaves and what follows them. */
    @Test
    public void treeWithLeavesRoundTrips() {
        BlurPaint brush = new BlurPaint();
        brush.setStrokeWidth(20);
        Tree3.BranchData data = new Tree3.BranchData();
        // An angle of PI / 2 starts the tree growing along the positive y axis in angle terms.
        data.angle = data.startAngle = (float) (Math.PI / 2);
        data.maxAngleDev = 2;
        data.size = 20;
        data.step = 3;
        data.numSteps = 2;
        data.rate = 0.5f;
        data.hasLeaves = true;
        data.firstLeaf = data.nextLeaf = 0;
        data.lastLeaf = 0.8f;
        data.maxLeaves = 3;
        data.leafDensity = 5;
        // Random(1) is seeded, so the 30 growth steps below give the same tree on every run.
        Tree3 tree = new Tree3(brush, brush, data, new PointF(100, 100), new Random(1));
        for (int i = 0; i < 30; i++)
            tree.grow();
        Parcel parcel = written(tree);
        Tree3 back = Tree3.CREATOR.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        // Matching leaf count, length and first-leaf bounds show that the leaves and the fields
        // after them were read in the written order.
        assertEquals(tree.leaves.size(), back.leaves.size());
        assertEquals(tree.length, back.length, 0);
        assertEquals(tree.leaves.get(0).bounds, back.leaves.get(0).bounds);
    }

    /** A grown branch comes back with the same circles at its end, not new random ones. */
    @Test
    public void grownBranchKeepsItsCircles() {
        BlurPaint brush = new BlurPaint();
        brush.setStrokeWidth(20);
        BranchBrush.BranchData data = new BranchBrush.BranchData();
        data.step = 3;
        data.rate = 1;
        data.size = 10;
        data.stepCount = 2;
        BranchBrush branch = new BranchBrush(brush, brush, data, new PointF(100, 100), new Random(1));
        // Growth repeats until branchPoints is set, so the parcel holds a branch that already has
        // its end circles.
        while (branch.branchPoints == null)
            branch.grow();
        Parcel parcel = written(branch);
        BranchBrush back = BranchBrush.CREATOR.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        // The points are compared as arrays, element by element.
        assertArrayEquals(branch.branchPoints, back.branchPoints);
        // A delta of 0 requires exactly equal radii, so they must be read back from the parcel
        // rather than drawn again from a random source.
        assertArrayEquals(branch.branchRadii, back.branchRadii, 0);
    }
}
