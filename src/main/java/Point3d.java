/**
 * A point or vector in 3D space.
 */
public class Point3d {

    public double x;
    public double y;
    public double z;

    public Point3d() {
    }

    public Point3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Scales the vector in place to unit length.
    public void normalize() {
        double len = Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
    }
}
