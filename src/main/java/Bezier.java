/**
 * Evaluates a one-dimensional spline of cubic Bezier segments; getQ selects the segment and local
 * parameter, and getQt blends the control values.
 */
public class Bezier {

    double[] pointPtr = null;
    int points = 0;

    public double getQ(double t) {
        // With points=3 and t=0.75, the scaled t is 1.5, giving segment 1 with local parameter
        // 0.5.
        int index = (int) (t * (points - 1.0));
        double l = t * (points - 1.0) - index;
        // Keys are stored as value/offset pairs; the offsets become the two inner control points.
        double p0 = pointPtr[index * 2];
        double m0 = pointPtr[index * 2 + 1] + p0;
        double p1 = pointPtr[(index + 1) * 2];
        double m1 = p1 - pointPtr[(index + 1) * 2 + 1];
        return getQt(l,p0,m0,m1,p1);
    }

    // Cubic Bezier evaluation with control points a, b, c, d
    double getQt(double t, double a, double b, double c, double d) {
        double t2 = t * t;
        double t3 = t2 * t;
        double s = 1.0 - t;
        double s2 = s * s;
        double s3 = s2 * s;
        return s3 * a + 3.0 * t * s2 * b + 3.0 * t2 * s * c + t3 * d;
    }

}
