import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Arrays;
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

    @Test
    public void pal256ModelRendersAGeneratedTextureWithACyclingPalette() throws Exception {
        Raycast raycast = new Raycast(null, 1, 256, 256);
        int[] first = Pixels.of(raycast.getImageSource(new Matrix(), 2, null));
        assertTrue(Pixels.distinct(first) > 10);
        assertFalse(Arrays.equals(first, Pixels.of(raycast.getImageSource(new Matrix(), 2, null))));
        // Each instance generates its own random texture.
        assertFalse(Arrays.equals(first, Pixels.of(new Raycast(null, 1, 256, 256).getImageSource(new Matrix(), 2, null))));
    }

    @Test
    public void pal16ModelTakesItsColoursFromTheSourcePicture() throws Exception {
        BufferedImage source = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        source.setRGB(0, 0, 256, 256, Pixels.TEXTURE, 0, 256);
        Raycast raycast = new Raycast(source, 2, 256, 256);
        Pixels.assertTextured(Pixels.of(raycast.getImageSource(new Matrix(), 2, null)));
    }
}
