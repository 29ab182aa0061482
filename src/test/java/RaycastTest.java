import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.PixelGrabber;
import org.junit.Test;

public class RaycastTest {

    private static int[] sphere(Raycast raycast) throws InterruptedException {
        return Pixels.of(raycast.getImageSource(new Matrix(), 2, Pixels.TEXTURE));
    }

    @Test
    public void colourModelOutsideTheRangeRendersAsTrueColor() throws Exception {
        int[] trueColor = sphere(new Raycast(null, 0, 256, 256));
        assertArrayEquals(trueColor, sphere(new Raycast(null, 3, 256, 256)));
        assertArrayEquals(trueColor, sphere(new Raycast(null, -1, 256, 256)));
    }

    @Test
    public void sizeNotDivisibleByEightBecomes256() throws Exception {
        PixelGrabber kept = Pixels.grab(new Raycast(null, 0, 64, 32).getImageSource(new Matrix(), 2, Pixels.TEXTURE));
        assertEquals(64, kept.getWidth());
        assertEquals(32, kept.getHeight());
        PixelGrabber fallen = Pixels.grab(new Raycast(null, 0, 100, 60).getImageSource(new Matrix(), 2, Pixels.TEXTURE));
        assertEquals(256, fallen.getWidth());
        assertEquals(256, fallen.getHeight());
    }
}
