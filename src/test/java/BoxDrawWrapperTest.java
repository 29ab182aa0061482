import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class BoxDrawWrapperTest {

    private final BufferedImage screen = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
    private final Graphics g = screen.getGraphics();

    private static Matrix at(double z) {
        Matrix m = new Matrix();
        m.translate(0, 0, z);
        return m;
    }

    private int centreAfterDrawing(BoxDrawWrapper boxes) {
        g.clearRect(0, 0, 600, 300);
        boxes.draw(g);
        return screen.getRGB(300, 150);
    }

    @Test
    public void drawsTheFarthestBoxFirst() {
        BoxDrawWrapper boxes = new BoxDrawWrapper(g, 4);
        boxes.add(at(200), 40, 40, 10);
        int far = centreAfterDrawing(boxes);
        boxes.init();
        boxes.add(at(100), 10, 10, 10);
        int near = centreAfterDrawing(boxes);
        assertNotEquals(far, near);

        // Added nearest first, the far box still lies under the near one.
        boxes.add(at(200), 40, 40, 10);
        assertEquals(near, centreAfterDrawing(boxes));
        // After draw the depths stand farthest first, measured at mid-height.
        assertEquals(205, boxes.getZ(0), 1e-9);
        assertEquals(105, boxes.getZ(1), 1e-9);
    }

    @Test
    public void boxShadesEachSideByItsOutwardNormal() {
        Box box = new Box();
        box.draw(g, new Point3d(), at(100), 10, 10, 10);
        // The light runs along +x and blue takes no highlight, so blue is 0.1 on the side that
        // faces along the light, 0.35 on a side across it and 0.6 on the side that faces it.
        assertEquals(0.1, box.colors[2].z, 1e-9);
        assertEquals(0.35, box.colors[1].z, 1e-9);
        assertEquals(0.6, box.colors[4].z, 1e-9);
    }

    @Test
    public void ignoresBoxesPastItsCapacityAndAnswersOutsideTheCount() {
        BoxDrawWrapper boxes = new BoxDrawWrapper(g, 2);
        boxes.add(at(100), 10, 10, 10);
        boxes.add(at(200), 10, 10, 10);
        boxes.add(at(300), 10, 10, 10);
        boxes.draw(g);
        assertEquals(205, boxes.getZ(0), 1e-9);
        assertEquals(105, boxes.getZ(1), 1e-9);
        assertEquals(-10000, boxes.getZ(2), 0);
        assertEquals(-10000, boxes.getZ(-1), 0);
    }
}
