/*
 * Renders an animated 256×256 plasma. Each getImageSource call advances two phase counters,
 * recomputes every pixel as opaque ARGB from a 256-entry sine table, and returns a
 * MemoryImageSource over the pixel array.
 */
import java.awt.Image;
import java.awt.image.MemoryImageSource;

public class Plasma {

    int WIDTH = 256;
    int HEIGHT = 256;
    private Image buffer;
    int intPix[] = new int[WIDTH * HEIGHT];
    int sineTable[] = new int[256];
    int plasma1, plasma2, plasma0;

    public Plasma() {
        for (int idx = 0; idx < (WIDTH * HEIGHT); idx++) {
            intPix[idx] = 0xFF000000;
        }

        // One full sine period over 256 entries, scaled to 0..254
        double angle = 0;
        for (int n = 0; n < 256; n++) {
            sineTable[n] = (int) (127 * (1.0 + Math.sin(angle)));

            angle += 2.0 * Math.PI / 256.0;
        }
    }

    private void doPlasma() {
        plasma2 += 6; plasma0 += 4;
        plasma1 += sineTable[plasma2 & 0xFF];
        int idx = 0;
        for (int y = 0; y < HEIGHT; y++) {
            int ylS = y + sineTable[(plasma2 + y) & 0xFF];
            // Masking with 0xFF wraps negative indices too: plasma0 = 4 and y = 10 give (4 - 10) &
            // 0xFF = 250.
            int ylC = sineTable[(plasma0 - y) & 0xFF] - y;
            for (int x = 0; x < WIDTH; x++) {
                int blue  = sineTable[(x + ylC) & 0xFF];
                int green = sineTable[(ylS - x) & 0xFF];
                // Addition binds tighter than &, so the sum of two entries, up to 508, is wrapped
                // before the outer lookup.
                int red   = sineTable[sineTable[(x + ylC) & 0xFF] + sineTable[((ylS + y) & 0xFF)] & 0xFF];
                // Each channel is at most 254, so the shifts never overlap.
                intPix[idx] = 0xFF000000 | (red << 16) | (green << 8) | blue;
                idx++;
            }
        }
    }

    public MemoryImageSource getImageSource() {
        doPlasma();
        return new MemoryImageSource(WIDTH, HEIGHT, intPix, 0, WIDTH);
    }
}
