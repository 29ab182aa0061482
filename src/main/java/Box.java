/*
 * Draws one shaded, perspective-projected frustum with AWT: a square base at z=0 and a square top
 * at z=height, whose half-widths may differ. draw fills eight corner points plus six helper
 * points, transforms all fourteen through the caller's matrix, and takes one color per face from
 * the helper-point normals. It then projects the corners and fills each face whose screen winding
 * passes the determinant test. Every Point3d is allocated once in the constructor and overwritten
 * on each call, so one Box instance is reused for many shapes.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class Box {

    /**
     * Model-space points: 0-3 form the base, 4-7 form the top, and 8-13 are one helper point per
     * face.
     */
    private Point3d[] points = new Point3d[14];
    /**
     * Transformed copies of points; for corners 0-7, x and y are later replaced by screen
     * coordinates.
     */
    private Point3d[] wc = new Point3d[14];
    /**
     * Four corner indices per face, for six faces; the first index of row k is the corner that
     * helper point 8+k is offset from.
     */
    int[] pTable = new int[]{
            0, 1, 2, 3,
            4, 5, 1, 0,
            5, 6, 2, 1,
            6, 7, 3, 2,
            7, 4, 0, 3,
            7, 6, 5, 4
    };

    private Point3d[] KlippC = new Point3d[14];

    /**
     * The ambient, diffuse and specular weights sum to 1.0, which keeps every color channel at or
     * below 1.
     */
    double Iamb = 0.2;
    double Idif = 0.5;
    double Ispc = 0.3;

    Point3d ambient;
    Point3d diffuse;
    Point3d specular;

    Point3d[] colors = new Point3d[6];
    Point3d edge = new Point3d(0, 0, 1);
    Point3d lightDir = new Point3d(1, 0, 0);
    Point3d eyeVector = new Point3d();

    public Box() {
        // Gives ambient (0.2, 0.1, 0.1), diffuse (0.35, 0.4, 0.5) and specular (0.3, 0.3, 0.0).
        ambient = new Point3d(Iamb, Iamb * 0.5, Iamb * 0.5);
        diffuse = new Point3d(Idif * 0.7, Idif * 0.8, Idif);
        specular = new Point3d(Ispc * 1.0, Ispc * 1.0, Ispc * 0.0);

        for (int i = 0; i < 6; i++) {
            colors[i] = new Point3d();
        }
        for (int i = 0; i < 14; i++) {
            points[i] = new Point3d();
            wc[i] = new Point3d();
            KlippC[i] = new Point3d();
        }
        // A unit light direction makes the dot product in draw a pure cosine.
        lightDir.normalize();
    }


    public void draw(Graphics g, Point3d eye, Matrix m, double bottomRadius, double topRadius, double height) {
        points[0].x = -bottomRadius;
        points[0].y = -bottomRadius;
        points[0].z = 0;

        points[1].x = bottomRadius;
        points[1].y = -bottomRadius;
        points[1].z = 0;

        points[2].x = bottomRadius;
        points[2].y = bottomRadius;
        points[2].z = 0;

        points[3].x = -bottomRadius;
        points[3].y = bottomRadius;
        points[3].z = 0;

        points[4].x = -topRadius;
        points[4].y = -topRadius;
        points[4].z = height;

        points[5].x = topRadius;
        points[5].y = -topRadius;
        points[5].z = height;

        points[6].x = topRadius;
        points[6].y = topRadius;
        points[6].z = height;

        points[7].x = -topRadius;
        points[7].y = topRadius;
        points[7].z =  height;

        // Points 8-13 are offset from a face corner, giving one normal per face
        points[8].x = points[0].x;
        points[8].y = points[0].y;
        points[8].z = points[0].z - 1;

        points[9].x = points[4].x;
        points[9].y = points[4].y - 1;
        points[9].z = points[4].z;

        points[10].x = points[5].x + 1;
        points[10].y = points[5].y;
        points[10].z = points[5].z;

        points[11].x = points[6].x;
        points[11].y = points[6].y + 1;
        points[11].z = points[6].z;

        points[12].x = points[7].x - 1;
        points[12].y = points[7].y;
        points[12].z = points[7].z;

        points[13].x = points[7].x;
        points[13].y = points[7].y;
        points[13].z = points[7].z + 1;
        // Corners and helper points go through the same matrix, so each helper-minus-corner
        // difference follows the shape's rotation.
        for (int i = 0; i < 14; i++) {
            m.transformVektor(wc[i], points[i]);
        }


        for (int i = 8; i < 14; i++) {
            // Helper point 8+k minus the first corner of face k is a unit axis offset; once
            // normalized it gives that face's direction in world space.
            edge.x = wc[i].x - wc[pTable[(i - 8) * 4]].x;
            edge.y = wc[i].y - wc[pTable[(i - 8) * 4]].y;
            edge.z = wc[i].z - wc[pTable[(i - 8) * 4]].z;
            edge.normalize();

            // acos/PI maps the angle to the light into 0..1: 0 when the normal equals lightDir,
            // 0.5 when perpendicular, 1 when opposite.
            double a = Math.acos(edge.x * lightDir.x + edge.y * lightDir.y + edge.z * lightDir.z);
            a /= Math.PI;
            eyeVector.x = wc[pTable[(i - 8) * 4]].x - eye.x;
            eyeVector.y = wc[pTable[(i - 8) * 4]].y - eye.y;
            eyeVector.z = wc[pTable[(i - 8) * 4]].z - eye.z;
            eyeVector.normalize();
            // b is the angle between the eye-to-corner vector and the normal, also scaled to 0..1.
            double b = Math.acos(eyeVector.x * edge.x + eyeVector.y * edge.y + eyeVector.z * edge.z);
            b /= Math.PI;
            // Three squarings give b to the eighth power: b=1 gives 1, while b=0.5 gives about
            // 0.0039, so highlights stay narrow.
            double spe = b * b;
            spe *= spe;
            spe *= spe;

            // At a=1 and spe=1 the maximum channel values are 0.85, 0.8 and 0.6.
            colors[i - 8].x = a * diffuse.x + spe * specular.x + ambient.x;
            colors[i - 8].y = a * diffuse.y + spe * specular.y + ambient.y;
            colors[i - 8].z = a * diffuse.z + spe * specular.z + ambient.z;
        }


        // Perspective projection
        for (int i = 0; i < 8; i++) {
            // Focal factor 1500 divided by depth: x=150 at z=3000 becomes 75. Only corners 0-7 are
            // projected, because 8-13 served only for normals; z must be nonzero.
            wc[i].x *= 1500;
            wc[i].x /= wc[i].z;
            wc[i].y *= 1500;
            wc[i].y /= wc[i].z;
        }


        for (int i = 0; i < 6; i++) {
            // Channels stay within 0..1, so scaling by 255 gives valid Color components; for
            // example 0.85 becomes 216.
            int red = (int) (colors[i].x * 255);
            int green = (int) (colors[i].y * 255);
            int blue = (int) (colors[i].z * 255);

            // det is the z component of the cross product of the two projected edges meeting at
            // the face's second corner, so its sign gives the face's on-screen winding.
            double x0 = wc[pTable[i * 4]].x - wc[pTable[i * 4 + 1]].x;
            double y0 = wc[pTable[i * 4]].y - wc[pTable[i * 4 + 1]].y;
            double x1 = wc[pTable[i * 4 + 2]].x - wc[pTable[i * 4 + 1]].x;
            double y1 = wc[pTable[i * 4 + 2]].y - wc[pTable[i * 4 + 1]].y;
            double det = x0 * y1 - y0 * x1;
            // Back-face culling
            if (det < 0) {


                Polygon polygon = new Polygon();
                for (int k = 0; k < 4; k++) {
                    // The offsets 300 and 150 put the projected origin at the centre of a 600x300
                    // drawing area.
                    polygon.addPoint((int) wc[pTable[i * 4 + k]].x + 300, (int) wc[pTable[i * 4 + k]].y + 150);
                }
                g.setColor(new Color(red, green, blue));
                g.fillPolygon(polygon);


            }
        }
    }

}
