/*
 * Renders each effect once or twice with fixed angles and checks the pixels. It covers the four
 * ray-cast modes against the checkerboard texture, the robot's boxes, the plasma and the water.
 * The ray-cast stages each use a TrueColor 256x256 caster with that stage's camera. Moving stages
 * are checked by comparing two frames made from the same input, so any change must come from state
 * the object keeps between calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.Test;

/**
 * Each effect stage, called the way HeltSten.paint calls it.
 */
public class StagesTest {

    /**
     * A TrueColor ray caster as HeltSten makes it, with the stage's camera.
     */
    private static Raycast raycast(double picx, double picy, double picz) {
        Raycast raycast = new Raycast(null, 0, 256, 256);
        // The camera values differ per stage: 0.2 for the sphere's first two, 0.04 for the
        // distorted tunnel's, and 0.02 elsewhere.
        raycast.setCamera(picx, picy, picz);
        return raycast;
    }

    /**
     * Shows the texture, and a second frame of the same view differs.
     */
    private static void assertTexturedAndMovingOnItsOwn(Raycast raycast, Matrix m, int wm) throws Exception {
        int[] first = Pixels.of(raycast.getImageSource(m, wm, Pixels.TEXTURE));
        Pixels.assertTextured(first);
        // The same matrix m is passed both times, so a difference can only come from state the
        // caster keeps between calls.
        assertFalse(Arrays.equals(first, Pixels.of(raycast.getImageSource(m, wm, Pixels.TEXTURE))));
    }

    @Test
    public void sphereShowsTheTextureShaded() throws Exception {
        Raycast raycast = raycast(0.2, 0.2, 0.02);
        Matrix m = new Matrix();
        double cameraAngle = 0.11;
        m.rotate(cameraAngle * 1.3, -cameraAngle * 1.9, Math.sin(cameraAngle * 0.7) * 2.0);
        Pixels.assertTextured(Pixels.of(raycast.getImageSource(m, 2, Pixels.TEXTURE)));
    }

    @Test
    public void tunnelShowsTheTextureAndMovesOnItsOwn() throws Exception {
        Raycast raycast = raycast(0.02, 0.02, 0.02);
        Matrix m = new Matrix();
        m.rotate(0, 0.03, 0);
        assertTexturedAndMovingOnItsOwn(raycast, m, 1);
    }

    @Test
    public void planesShowTheTextureFromAMovedCamera() throws Exception {
        Raycast raycast = raycast(0.02, 0.02, 0.02);
        Matrix m = new Matrix();
        double posAngle = 0.03, cameraAngle = 0.03;
        // The translation comes before the turn, so the turn acts on view vectors first and the
        // camera sits near (128, 3.84, 0), since cos(0.0096) is about 1 and sin(0.03) is about
        // 0.03.
        m.translate(Math.cos(posAngle * 0.32) * 128, Math.sin(posAngle) * 128, 0);
        m.rotate(cameraAngle * 1.9, cameraAngle, cameraAngle * 1.3);
        Pixels.assertTextured(Pixels.of(raycast.getImageSource(m, 0, Pixels.TEXTURE)));
    }

    @Test
    public void distortedTunnelShowsTheTextureAndMovesOnItsOwn() throws Exception {
        Raycast raycast = raycast(0.04, 0.04, 0.02);
        Matrix m = new Matrix();
        double cameraAngle = 0.03;
        m.rotate(cameraAngle * 0.3, cameraAngle, cameraAngle * 2);
        assertTexturedAndMovingOnItsOwn(raycast, m, 3);
    }

    @Test
    public void robotDancesAsShadedBoxesOnBlackForEachCamera() {
        BufferedImage screen = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Robot robot = new Robot(screen.getGraphics());
        for (int camera = 0; camera < 3; camera++) {
            robot.drawMan(camera);
            int[] first = screen.getRGB(0, 0, 600, 300, null, 0, 600);
            // At least a quarter of the 600x300 screen, 45000 pixels, must be black; getRGB
            // reports this RGB image with full alpha.
            assertTrue("black background", Arrays.stream(first).filter(p -> p == 0xFF000000).count() > 600 * 300 / 4);
            assertTrue("shaded boxes", Pixels.distinct(first) > 5);
            robot.drawMan(camera);
            // Drawing with the same camera again must give a different picture, so each drawMan
            // call moves the pose on.
            assertFalse("the pose changes", Arrays.equals(first, screen.getRGB(0, 0, 600, 300, null, 0, 600)));
        }
    }

    @Test
    public void plasmaMovesAndIsOpaque() throws Exception {
        Plasma plasma = new Plasma();
        int[] first = Pixels.of(plasma.getImageSource());
        int[] second = Pixels.of(plasma.getImageSource());
        assertFalse(Arrays.equals(first, second));
        assertTrue(Arrays.stream(second).allMatch(p -> p >>> 24 == 0xFF));
        assertTrue(Pixels.distinct(second) > 100);
    }

    @Test
    public void waterRipplesOverThePictureInsideABlackBorder() throws Exception {
        // Vertical stripes, so that a row shift in the lookup shows no difference of its own.
        BufferedImage picture = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        for (int x = 0; x < 256; x += 8) {
            g.setColor(new Color(x, 128, 255 - x));
            g.fillRect(x, 0, 8, 256);
        }
        Water water = new Water(picture, 256, 256);
        int[] still = Pixels.of(water.getImageSource());
        int[] later = still;
        // No height is set here, so any change after these sixty frames comes from the water's own
        // motion.
        for (int i = 0; i < 60; i++) {
            later = Pixels.of(water.getImageSource());
        }
        int changed = 0;
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                int i = y * 256 + x;
                if (x == 0 || y == 0 || x == 255 || y == 255) {
                    // The one-pixel border on all four edges stays opaque black in the later
                    // frame.
                    assertEquals(0xFF000000, later[i]);
                } else {
                    // Still water shows the picture as it is.
                    assertEquals(picture.getRGB(x, y), still[i]);
                    if (later[i] != still[i]) changed++;
                }
            }
        }
        assertNotEquals(0, changed);
    }

    @Test
    public void waterBendsThePictureByRowsOfItsOwnWidthAndWrapsAtTheEdge() throws Exception {
        // Green holds each pixel's row and blue its column.
        BufferedImage picture = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                // Red is zero everywhere, so any red in the output comes from brightening alone.
                picture.setRGB(x, y, y << 8 | x);
            }
        }
        Water water = new Water(picture, 128, 128);
        // Each 64 of height slopes the lookup one pixel right and down, and brightens by itself.
        water.waterPtr1[10 * 128 + 10] = 64;
        // Height 128 moves the lookup two pixels, from (10,126) to (12,128), and row 128 wraps to
        // row 0 of the 128-row picture, so green is 0+128 and blue is 12+128 = 140.
        water.waterPtr1[126 * 128 + 10] = 128;
        int[] pixels = Pixels.of(water.getImageSource());
        // Traced: height 64 adds 64 to each channel and moves the lookup from (10,10) to (11,11),
        // so red is 0+64, green is row 11+64 = 75 and blue is column 11+64 = 75.
        assertEquals(new Color(64, 64 + 11, 64 + 11).getRGB(), pixels[10 * 128 + 10]);
        // Two rows below row 126 is row 0.
        assertEquals(new Color(128, 128 + 0, 128 + 12).getRGB(), pixels[126 * 128 + 10]);
    }
}
