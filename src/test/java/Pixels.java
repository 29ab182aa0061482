import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper: a patterned texture, and the pixels an image source produces.
 */
final class Pixels {

    static final int RED = 0xFFC00000;
    static final int BLUE = 0xFF0000C0;

    /**
     * 256x256 checkerboard of 16-pixel squares in RED and BLUE.
     */
    static final int[] TEXTURE = new int[256 * 256];

    static {
        for (int i = 0; i < TEXTURE.length; i++) {
            TEXTURE[i] = ((i >> 4 ^ i >> 12) & 1) == 0 ? RED : BLUE;
        }
    }

    static PixelGrabber grab(ImageProducer source) throws InterruptedException {
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(source), 0, 0, -1, -1, true);
        assertTrue(grabber.grabPixels());
        return grabber;
    }

    static int[] of(ImageProducer source) throws InterruptedException {
        return (int[]) grab(source).getPixels();
    }

    static int distinct(int[] pixels) {
        Set<Integer> colours = new HashSet<>();
        for (int p : pixels) {
            colours.add(p);
        }
        return colours.size();
    }

    /**
     * Every pixel is opaque and a shade of RED or of BLUE; both hues show, in several shades.
     */
    static void assertTextured(int[] pixels) {
        int reds = 0, blues = 0;
        for (int p : pixels) {
            int r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
            assertTrue("opaque", p >>> 24 == 0xFF);
            assertTrue(String.format("a shade of the texture: %08x", p), g == 0 && (r == 0 || b == 0));
            if (r > 0) reds++;
            if (b > 0) blues++;
        }
        assertTrue("red squares: " + reds, reds > pixels.length / 10);
        assertTrue("blue squares: " + blues, blues > pixels.length / 10);
        assertTrue("shaded", distinct(pixels) > 10);
    }
}
