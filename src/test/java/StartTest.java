/*
 * Builds the applet inside an AppletFrame host that is displayable but not shown, and runs init.
 * It then paints the title stage at three times into an off-screen 600x300 image and compares
 * sample pixels with the colour at (300,146) of the images stored beside the applet class.
 */
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * The start as a host runs it (needs a display: under Xvfb in CI), and the title stage.
 */
public class StartTest {

    private static int colourOf(String image) throws Exception {
        return ImageIO.read(HeltSten.class.getResource("images/" + image)).getRGB(300, 146);
    }

    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares the blue, green and red bytes, ignoring alpha, and lets each differ by up
            // to 2.
            int e = expected >> shift & 0xFF, a = actual >> shift & 0xFF;
            assertTrue(String.format("%06x, not %06x", expected & 0xFFFFFF, actual & 0xFFFFFF), Math.abs(e - a) <= 2);
        }
    }

    @Test
    public void titlesFadeInTheirWindowOverTheFrame() throws Exception {
        HeltSten applet = new HeltSten();
        AppletFrame host = new AppletFrame(applet);
        applet.init();
        BufferedImage screen = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        int frame = colourOf("frame.jpg");
        double[] times = {0, 0.25, 0.65};
        int[] shown = {frame, colourOf("nocturnal_presents.jpg"), colourOf("helt_sten.jpg")};
        for (int i = 0; i < times.length; i++) {
            applet.doNocturnalPresents(screen.getGraphics(), times[i]);
            // The window is 224x93 at (188,100); the frame shows around it.
            assertColour(shown[i], screen.getRGB(188, 100));
            // (411,192) is the window's last pixel: 188+224-1 across and 100+93-1 down; the next
            // two checks lie one pixel outside the window.
            assertColour(shown[i], screen.getRGB(411, 192));
            assertColour(frame, screen.getRGB(187, 100));
            assertColour(frame, screen.getRGB(412, 193));
            assertColour(frame, screen.getRGB(10, 10));
        }
        host.frame.dispose();
    }
}
