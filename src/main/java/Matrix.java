/**
 * Holds a 4×4 transform as 16 doubles in row-major order, m[row*4+col]. Each rotate or translate
 * right-multiplies a new matrix onto the current one, so the latest transform acts first on a
 * point. transformVektor applies the result to a point taken as (x,y,z,1).
 */
public class Matrix {

    public double m[] = new double[16];
    Point3d currentRotation = new Point3d();

    public Matrix() {
        loadIdentety();
    }

    /**
     * Copies all 16 entries, so later changes to the source do not affect this matrix.
     */
    public void load(Matrix matrix) {

        for (int n = 0; n < 16; n++) {
            m[n] = matrix.m[n];
        }

    }

    // m[ 0  1  2  3 ]   		[ x ]
    // m[ 4  5  6  7 ]   		[ y ]
    // m[ 8  9 10 11 ]   		[ z ]
    // m[12 13 14 15 ]   		[ 1 ]
    public void matmult(Matrix matrix) {

        // Products go to a separate buffer because each entry reads a whole row of m, and writing
        // in place would already have overwritten parts of that row.
        double result[] = new double[16];

        for (int y = 0; y < 4; y++)
	    for (int x = 0; x < 4; x++)
		result[(y * 4) + x] = m[(y * 4) + 0] * matrix.m[(0 * 4) + x] +
		    m[(y * 4) + 1] * matrix.m[(1 * 4) + x] +
		    m[(y * 4) + 2] * matrix.m[(2 * 4) + x] +
		    m[(y * 4) + 3] * matrix.m[(3 * 4) + x];


        for (int n = 0; n < 16; n++)
            m[n] = result[n];

    }

    // Angles in radians; applied about x, then y, then z.
    public void rotate(double rx, double ry, double rz) {

        double sx = Math.sin(rx);
        double cx = Math.cos(rx);

        double sy = Math.sin(ry);
        double cy = Math.cos(ry);

        double sz = Math.sin(rz);
        double cz = Math.cos(rz);

        Matrix mx = new Matrix();
        Matrix my = new Matrix();
        Matrix mz = new Matrix();

        // For rx = π/2 this maps the point (0,1,0) to (0,0,-1).
        mx.m[ 5] = cx;
        mx.m[ 6] = sx;
        mx.m[ 9] = -sx;
        mx.m[10] = cx;

        my.m[ 0] = cy;
        my.m[ 2] = -sy;
        my.m[ 8] = sy;
        my.m[10] = cy;

        mz.m[ 0] = cz;
        mz.m[ 1] = sz;
        mz.m[ 4] = -sz;
        mz.m[ 5] = cz;

        // The result is this·Rx·Ry·Rz.
        this.matmult(mx);
        this.matmult(my);
        this.matmult(mz);

    }

    public void rotate(Point3d vektor) {

        rotate(vektor.x, vektor.y, vektor.z);

    }

    public void translate(Point3d vektor) {

        translate(vektor.x, vektor.y, vektor.z);
    }

    public void translate(double dx, double dy, double dz) {
        Matrix mt = new Matrix();

        // Offsets fill the last column: translate(1,2,3) on the identity sends (0,0,0) to (1,2,3).
        mt.m[3] = dx;
        mt.m[7] = dy;
        mt.m[11] = dz;

        this.matmult(mt);
    }

    // ret = m * in
    public void transformVektor(Point3d ret, Point3d in) {
        // The bottom row is never read, and nothing divides by w.
        ret.x = (in.x * m[0]) + (in.y * m[1]) + (in.z * m[2]) + m[3];
        ret.y = (in.x * m[4]) + (in.y * m[5]) + (in.z * m[6]) + m[7];
        ret.z = (in.x * m[8]) + (in.y * m[9]) + (in.z * m[10]) + m[11];
    }

    public void loadIdentety() {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (x == y) {
                    m[x + (y * 4)] = 1;
                }
                else
                    m[x + (y * 4)] = 0;
            }
        }
    }
}
