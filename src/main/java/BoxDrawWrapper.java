/*
 * Collects up to maxBoxes frustum descriptions and draws them with one shared Box in painter's
 * order. Callers clear the list with init, add each shape, then call draw; setEyeMatrix supplies
 * the eye position Box uses for specular shading. draw measures each shape's depth at half its
 * height, sorts the shape indices by descending depth and renders the farthest first.
 */
import java.awt.Graphics;

public class BoxDrawWrapper {

    Box box = new Box();

    int maxBoxes = 20;
    int boxPtr;
    Matrix[] matrix;
    double[] baseRadius;
    double[] topRadius;
    double[] height;
    double[] z;
    int[] indexPtr;

    Matrix eyeMatrix = new Matrix();
    Point3d eyePosition = new Point3d();
    Graphics g;

    Point3d origo = new Point3d(0, 0, 0);
    Point3d transformedOrigo = new Point3d();

    public BoxDrawWrapper(Graphics graphics, int br) {
        g = graphics;
        maxBoxes = br;
        // init only resets the counter, so it can run before the arrays exist.
        init();
        matrix = new Matrix[maxBoxes];
        baseRadius = new double[maxBoxes];
        topRadius = new double[maxBoxes];
        height = new double[maxBoxes];
        z = new double[maxBoxes];
        indexPtr = new int[maxBoxes];

        for (int i = 0; i < maxBoxes; i++) {
            matrix[i] = new Matrix();
        }
    }

    public void setEyeMatrix(Matrix m) {
        eyeMatrix.load(m);
        // The eye position is the origin passed through the eye matrix.
        eyeMatrix.transformVektor(eyePosition, new Point3d(0, 0, 0));
    }

    public void init() {
        boxPtr = 0;
    }

    public void add(Matrix m, double bottomRadius, double topRadius, double height) {
        // Shapes past capacity are dropped without notice; each accepted matrix is loaded into the
        // preallocated Matrix for its slot.
        if (boxPtr < maxBoxes) {
            this.baseRadius[boxPtr] = bottomRadius;
            this.topRadius[boxPtr] = topRadius;
            this.height[boxPtr] = height;
            matrix[boxPtr].load(m);
            boxPtr++;
        }
    }

    public double getZ(int index) {
        // After draw, z holds sorted depths, so index counts from the farthest shape rather than
        // in insertion order; outside 0..boxPtr-1 the method returns -10000.
        if ((index >= 0) && (index < boxPtr)) {
            return z[index];
        }
        return -10000;
    }

    public void draw(Graphics g) {

        for (int i1 = 0; i1 < boxPtr; i1++) {
            indexPtr[i1] = i1;
            // The depth sample is the shape's axis point at half its height, transformed by that
            // shape's own matrix.
            origo.z = height[i1] * 0.5;
            matrix[i1].transformVektor(transformedOrigo, origo);
            z[i1] = transformedOrigo.z;
        }

        // Sort boxes by depth, farthest first
        for (int i1 = 0; i1 < boxPtr - 1; i1++) {
            // Selection sort swaps z and indexPtr together, so indexPtr[i] keeps naming the shape
            // whose depth is z[i]; z {1, 5, 3} yields the order 1, 2, 0.
            int maxIndex = i1;
            for (int j = i1 + 1; j < boxPtr; j++) {
                if (z[maxIndex] < z[j]) {
                    maxIndex = j;
                }
            }
            double temp = z[i1];
            z[i1] = z[maxIndex];
            z[maxIndex] = temp;
            int tempint = indexPtr[i1];
            indexPtr[i1] = indexPtr[maxIndex];
            indexPtr[maxIndex] = tempint;
        }

        for (int i = 0; i < boxPtr; i++) {
            int ix = indexPtr[i];

            // Each shape is drawn by its original slot, and later shapes overwrite nearer pixels.
            box.draw(g, eyePosition, matrix[ix], baseRadius[ix], topRadius[ix], height[ix]);
        }
    }
}
