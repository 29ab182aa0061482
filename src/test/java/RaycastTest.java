/*
 * Renders through Raycast.getImageSource with an identity matrix and grabs the pixels. The tests
 * check how the constructor settles the colour model and the image size, where rays meet the
 * surfaces, and how the palette models pick their colours. The second argument of getImageSource
 * chooses the surface: these tests use 1 and 3 for tunnels and 2 for the sphere.
 */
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
        // 64 and 32 are multiples of eight and stay as they are; 100 and 60 are not, and both
        // sides become 256.
        PixelGrabber fallen = Pixels.grab(new Raycast(null, 0, 100, 60).getImageSource(new Matrix(), 2, Pixels.TEXTURE));
        assertEquals(256, fallen.getWidth());
        assertEquals(256, fallen.getHeight());
    }

    @Test
    public void distortedTunnelFitsItsGridToTheImageSize() throws Exception {
        PixelGrabber frame = Pixels.grab(new Raycast(null, 0, 320, 240).getImageSource(new Matrix(), 3, Pixels.TEXTURE));
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
    }

    @Test
    public void raysMeetTheTunnelWallAndTheSphereAtTheirRadius() throws Exception {
        // The first grid vertex looks from the origin along (-0.15, -0.15, 0.2).
        for (int wm : new int[]{1, 3}) {
            Raycast raycast = new Raycast(null, 0, 256, 256);
            raycast.getImageSource(new Matrix(), wm, Pixels.TEXTURE);
            // The tunnels keep half the hit's z as v.
            double u = raycast.tunArray[1] / 65536.0 * 2 / 0.2;
            assertEquals(255, u * Math.hypot(0.15, 0.15), 0.01);
        }
        Raycast raycast = new Raycast(null, 0, 256, 256);
        raycast.getImageSource(new Matrix(), 2, Pixels.TEXTURE);
        // For the sphere, the first entry divided by the ray's x of -0.15 gives the ray parameter,
        // and that times the ray's full length puts the hit 128 from the origin.
        double u = raycast.tunArray[0] / 65536.0 / -0.15;
        assertEquals(128, u * Math.sqrt(0.15 * 0.15 * 2 + 0.2 * 0.2), 0.01);
    }

    @Test
    public void pal256ModelRendersAGeneratedTextureWithACyclingPalette() throws Exception {
        Raycast raycast = new Raycast(null, 1, 256, 256);
        int[] first = Pixels.of(raycast.getImageSource(new Matrix(), 2, null));
        assertTrue(Pixels.distinct(first) > 10);
        // Each entry keeps its own level, shifted by at most 24, the upper half too.
        assertEquals((int) (200 + Math.sin(0.03 + 200 / 256.0) * 24), raycast.palette.getRed(200));
        // A second frame of the same view differs, because the palette cycles between calls.
        assertFalse(Arrays.equals(first, Pixels.of(raycast.getImageSource(new Matrix(), 2, null))));
        // Each instance generates its own random texture.
        assertFalse(Arrays.equals(first, Pixels.of(new Raycast(null, 1, 256, 256).getImageSource(new Matrix(), 2, null))));
    }

    @Test
    public void pal16ModelTakesItsColoursFromTheSourcePicture() throws Exception {
        BufferedImage source = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        source.setRGB(0, 0, 256, 256, Pixels.TEXTURE, 0, 256);
        Raycast raycast = new Raycast(source, 2, 256, 256);
        // Model 2 is given no texture, yet its pixels are only shades of the source picture's red
        // and blue.
        Pixels.assertTextured(Pixels.of(raycast.getImageSource(new Matrix(), 2, null)));
    }
}
