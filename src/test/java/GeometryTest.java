/*
 * Checks Matrix turns, translations and the order in which they compose by sending sample points
 * through transformVektor. Checks that MatrixStack push copies and pop restores, within its
 * bounds, and checks Bezier.getQ at and between its knots. Each case starts from a new matrix or
 * one reset with loadIdentety, so earlier steps never carry into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The rules the robot and the ray casts rest on: Matrix, MatrixStack and Bezier.
 */
public class GeometryTest {

    private static void assertPoint(double x, double y, double z, Point3d p) {
        assertEquals(x, p.x, 1e-9);
        assertEquals(y, p.y, 1e-9);
        assertEquals(z, p.z, 1e-9);
    }

    private static Point3d transform(Matrix m, double x, double y, double z) {
        Point3d ret = new Point3d();
        m.transformVektor(ret, new Point3d(x, y, z));
        return ret;
    }

    @Test
    public void rotateTurnsAboutEachAxis() {
        Matrix m = new Matrix();
        m.rotate(Math.PI / 2, 0, 0);
        assertPoint(0, 0, -1, transform(m, 0, 1, 0));
        m.loadIdentety();
        m.rotate(0, Math.PI / 2, 0);
        assertPoint(-1, 0, 0, transform(m, 0, 0, 1));
        m.loadIdentety();
        m.rotate(0, 0, Math.PI / 2);
        assertPoint(0, -1, 0, transform(m, 1, 0, 0));
        // A vector meets the z turn first and the x turn last.
        m.loadIdentety();
        // Traced: the z turn sends (1,0,0) to (0,-1,0), then the x turn sends that to (0,0,1); in
        // the other order the result would be (0,-1,0).
        m.rotate(Math.PI / 2, 0, Math.PI / 2);
        assertPoint(0, 0, 1, transform(m, 1, 0, 0));
    }

    @Test
    public void translateAddsAndStepsApplyLastFirst() {
        Matrix m = new Matrix();
        m.translate(1, 2, 3);
        m.translate(new Point3d(3, 3, 3));
        assertPoint(5, 7, 9, transform(m, 1, 2, 3));
        // matmult post-multiplies: the step added last acts on the vector first.
        m.loadIdentety();
        m.translate(10, 0, 0);
        m.rotate(0, 0, Math.PI / 2);
        // The turn acts first, taking (1,0,0) to (0,-1,0), and the translation then adds 10 to x.
        assertPoint(10, -1, 0, transform(m, 1, 0, 0));
        m.loadIdentety();
        m.rotate(0, 0, Math.PI / 2);
        m.translate(10, 0, 0);
        // Here the translation acts first, giving (11,0,0), and the quarter turn about z takes
        // that to (0,-11,0).
        assertPoint(0, -11, 0, transform(m, 1, 0, 0));
    }

    @Test
    public void stackPushCopiesAndPopRestores() {
        MatrixStack stack = new MatrixStack();
        stack.translate(1, 0, 0);
        stack.push();
        Point3d ret = new Point3d();
        stack.transformVektor(ret, new Point3d(0, 0, 0));
        // The pushed level starts as a copy of the one below, so it still carries the x
        // translation.
        assertPoint(1, 0, 0, ret);
        stack.translate(0, 5, 0);
        stack.pop();
        stack.transformVektor(ret, new Point3d(0, 0, 0));
        assertPoint(1, 0, 0, ret);
    }

    @Test
    public void stackIgnoresPushAtTheTopAndPopAtTheBottom() {
        MatrixStack stack = new MatrixStack();
        Matrix bottom = stack.getMatrix();
        stack.pop();
        assertSame(bottom, stack.getMatrix());
        for (int i = 0; i < 15; i++) {
            stack.push();
        }
        Matrix top = stack.getMatrix();
        stack.translate(5, 0, 0);
        stack.push();
        assertSame(top, stack.getMatrix());
        // The push at the top was ignored, so this pop leaves the level that took translate(5,0,0)
        // and lands on an untranslated one.
        stack.pop();
        assertPoint(0, 0, 0, transform(stack.getMatrix(), 0, 0, 0));
        // On the stack, loadIdentety goes back to the very bottom matrix object.
        stack.loadIdentety();
        assertSame(bottom, stack.getMatrix());
    }

    @Test
    public void bezierPassesThroughTheStoredPointsAtTheKnots() {
        Bezier bezier = new Bezier();
        // Pairs of point and offset to the inner control point.
        bezier.pointPtr = new double[]{10, 4, -20, 7, 30, -2, 5, 1, 8, 0};
        bezier.points = 5;
        assertEquals(10, bezier.getQ(0), 1e-9);
        // With five points the knots lie 0.25 apart, so 0, 0.25, 0.5 and 0.75 return the first
        // four stored points.
        assertEquals(-20, bezier.getQ(0.25), 1e-9);
        assertEquals(30, bezier.getQ(0.5), 1e-9);
        assertEquals(5, bezier.getQ(0.75), 1e-9);
        // Between the knots: the cubic over p0, p0 + offset, p1 - offset and p1.
        double l = 0.5;
        double expected = Math.pow(1 - l, 3) * 10 + 3 * l * (1 - l) * (1 - l) * 14
                + 3 * l * l * (1 - l) * (-27) + l * l * l * -20;
        // t = 0.125 is halfway through the first segment, so l = 0.5 and the expected value is
        // 0.125*10 + 0.375*14 + 0.375*(-27) + 0.125*(-20) = -6.125.
        assertEquals(expected, bezier.getQ(0.125), 1e-9);
    }
}
