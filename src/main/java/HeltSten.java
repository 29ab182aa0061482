/*
 * Runs a timed applet demo. init loads the title pictures, the textures, the effects and the
 * sound, and each paint picks a scene by comparing elapsed hundredths of a second with endTime.
 * The scenes are a cross-fade of three pictures inside a 224x93 window of a 600x300 frame buffer,
 * four raycast passes with different textures and camera paths, a three-phase Robot sequence, a
 * plasma and a water effect. Most scenes render into an offscreen image before copying it to the
 * screen, and release earlier scenes' data. paint sleeps 10 ms and requests a repaint, so it keeps
 * itself running.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Date;

public class HeltSten extends Applet {


    private AudioClip sound;

    private long startTime;
    /**
     * Elapsed time since startTime in hundredths of a second.
     */
    private long timeCount;
    /**
     * Scene boundaries in hundredths of a second; 3650 is 36.5 s. Each scene runs while timeCount
     * is below its entry, and past endTime[6] the water scene continues indefinitely.
     */
    private int[] endTime = new int[]{3650, 6800, 8300, 10000, 11500, 14400, 16150, 19200};

    /**
     * The fade window's origin and size inside the 600x300 frame; the temp arrays hold one
     * row-major pixel per int with stride aW.
     */
    private int aX = 188, aY = 100, aW = 224, aH = 93;
    private int[] temp1 = new int[aW * aH];
    private int[] temp2 = new int[aW * aH];
    private int[] temp3 = new int[aW * aH];

    private Image nctPres;
    /**
     * Per-channel copies of the window pixels, kept as separate planes for the weighted blend in
     * doAlpha.
     */
    private short[] nctPresR, nctPresG, nctPresB;
    private Image heltSten;
    private short[] heltStenR, heltStenG, heltStenB;
    private Image frameImg;
    private short[] frameR, frameG, frameB;
    private Image offscreen_image;
    private Graphics offscreen_graphics;
    /**
     * Full-frame ARGB pixels with a row stride of 600; doAlpha rewrites only the window region.
     */
    private int[] frameBuffer = new int[600 * 300];
    private int frameAlpha;
    private Image waterImg, plasmaImg, img, raytraceImg;
    private Image texture1Img;
    private Image texture2Img;
    private Image texture3Img;
    private Image texture4Img;
    private int[] texture1;
    private int[] texture2;
    private int[] texture3;
    private int[] texture4;
    private Image robotBuf;
    private Graphics gRobot;

    private Robot robot;
    private Water water;
    private Plasma plasma;
    private Raycast raycast;

    Point3d angle = new Point3d(-0.01, 0.02, 0.01);
    Point3d origon = new Point3d(0, 0, 0);
    double posAngle;

    Matrix eMatrix = new Matrix();
    double cameraAngle;
    double cameraAngle2;

    double[] cameraAngles = new double[7];

    Bezier bezier = new Bezier();

    double ct;
    double typeT;

    boolean drawFrame = true;

    Thread animator;

    public void init() {
        // waitForAll blocks until the three pictures have loaded; its exception is ignored, so
        // init continues regardless.
        MediaTracker tracker = new MediaTracker(this);

        showStatus("Loading...");
        frameImg = getImage(getDocumentBase(), "images/frame.jpg");
        tracker.addImage(frameImg, 0);

        nctPres = getImage(getDocumentBase(), "images/nocturnal_presents.jpg");
        tracker.addImage(nctPres, 1);

        heltSten = getImage(getDocumentBase(), "images/helt_sten.jpg");
        tracker.addImage(heltSten, 2);

        try {
            tracker.waitForAll();
        } catch (Exception ignored) {
        }


        // The whole frame is grabbed into frameBuffer, while the next three grabs crop only the
        // fade window into compact arrays with stride aW.
        PixelGrabber grabber = new PixelGrabber(frameImg, 0, 0, 600, 300,
                frameBuffer, 0, 600);

        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber1 = new PixelGrabber(nctPres, aX, aY, aW, aH,
                temp1, 0, aW);

        try {
            grabber1.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber2 = new PixelGrabber(heltSten, aX, aY, aW, aH,
                temp2, 0, aW);

        try {
            grabber2.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber3 = new PixelGrabber(frameImg, aX, aY, aW, aH,
                temp3, 0, aW);

        try {
            grabber3.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        // The window pixels are already copied, so the two pictures are released before the
        // channel planes are allocated.
        nctPres = null;
        heltSten = null;

        System.gc();

        nctPresR = new short[aW * aH];
        nctPresG = new short[aW * aH];
        nctPresB = new short[aW * aH];
        heltStenR = new short[aW * aH];
        heltStenG = new short[aW * aH];
        heltStenB = new short[aW * aH];
        frameR = new short[aW * aH];
        frameG = new short[aW * aH];
        frameB = new short[aW * aH];

        for (int i = 0; i < aW * aH; i++) {
            // Splits each ARGB int into channels; 0xFF336699 gives R=51, G=102 and B=153, and
            // alpha is dropped.
            nctPresB[i] = (short) (temp1[i] & 0x000000FF);
            nctPresG[i] = (short) ((temp1[i] & 0x0000FF00) >> 8);
            nctPresR[i] = (short) ((temp1[i] & 0x00FF0000) >> 16);

            heltStenB[i] = (short) (temp2[i] & 0x000000FF);
            heltStenG[i] = (short) ((temp2[i] & 0x0000FF00) >> 8);
            heltStenR[i] = (short) ((temp2[i] & 0x00FF0000) >> 16);

            frameB[i] = (short) (temp3[i] & 0x000000FF);
            frameG[i] = (short) ((temp3[i] & 0x0000FF00) >> 8);
            frameR[i] = (short) ((temp3[i] & 0x00FF0000) >> 16);
        }

        temp1 = null;
        temp2 = null;
        temp3 = null;

        System.gc();

        // Each texture holds 256x256 ARGB pixels, grabbed at stride 256 below.
        texture1 = new int[256 * 256];
        texture2 = new int[256 * 256];
        texture3 = new int[256 * 256];
        texture4 = new int[256 * 256];

        MediaTracker tracker1 = new MediaTracker(this);

        texture1Img = getImage(getDocumentBase(), "images/texture1.jpg");
        tracker1.addImage(texture1Img, 0);

        texture2Img = getImage(getDocumentBase(), "images/texture2.jpg");
        tracker1.addImage(texture2Img, 1);

        texture3Img = getImage(getDocumentBase(), "images/texture3.jpg");
        tracker1.addImage(texture3Img, 2);

        texture4Img = getImage(getDocumentBase(), "images/texture4.jpg");
        tracker1.addImage(texture4Img, 3);

        try {
            tracker1.waitForAll();
        } catch (Exception ignored) {
        }

        PixelGrabber grabber4 = new PixelGrabber(texture1Img, 0, 0, 256, 256,
                texture1, 0, 256);
        try {
            grabber4.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber5 = new PixelGrabber(texture2Img, 0, 0, 256, 256,
                texture2, 0, 256);
        try {
            grabber5.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber6 = new PixelGrabber(texture3Img, 0, 0, 256, 256,
                texture3, 0, 256);
        try {
            grabber6.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        PixelGrabber grabber7 = new PixelGrabber(texture4Img, 0, 0, 256, 256,
                texture4, 0, 256);
        try {
            grabber7.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }

        texture1Img = null;
        texture2Img = null;
        texture3Img = null;
        texture4Img = null;

        System.gc();

        MediaTracker tracker2 = new MediaTracker(this);

        waterImg = getImage(getDocumentBase(), "images/credits.jpg");
        tracker2.addImage(waterImg, 0);

        try {
            tracker2.waitForAll();
        } catch (Exception ignored) {
        }

        // The water effect is built from the credits picture at 256x256, after which the picture
        // reference is released.
        water = new Water(waterImg, 256, 256);
        waterImg = null;

        plasma = new Plasma();

        // The Robot draws into its own 600x300 offscreen image, which paint copies to the screen.
        robotBuf = createImage(600, 300);
        gRobot = robotBuf.getGraphics();

        robot = new Robot(gRobot);

        raycast = new Raycast(raytraceImg, 0, 256, 256);
        raycast.setCamera(0.2, 0.2, 0.02);

        offscreen_image = createImage(600, 300);
        offscreen_graphics = offscreen_image.getGraphics();

        // drawImage returns true only once the image is completely drawn, so the loop spins until
        // the frame is fully on the offscreen image.
        while (!offscreen_graphics.drawImage(frameImg, 0, 0, this)) {
        }

        sound = getAudioClip(getDocumentBase(), "plnearth.au");
        sound.play();

        // startTime is taken right after the sound starts, so the scene timing runs together with
        // the music.
        startTime = new Date().getTime();
        System.gc();

    }

    // Blends two images channel by channel into the frame buffer; a is the weight of the second image
    public void doAlpha(short[] frame1rb, short[] frame1g, short[] frame1b,
                        short[] frame2rb, short[] frame2g, short[] frame2b,
                        int a) {

        // start walks the full-width frameBuffer while adr walks the compact window arrays; the
        // first pixel is 100*600+188 = 60188.
        int start;
        int adr = 0;
        int i, j;
        int ca = 255 - a;
        int r, g, b;

        start = (aY) * 600 + aX;

        for (i = aY; i < aY + aH; i++) {
            for (j = aX; j < aX + aW; j++) {
                // The >>8 divides by 256 rather than 255: at a=0 a value of 200 becomes 51000>>8 =
                // 199, and at a=128 with the other image at 0 it becomes 25400>>8 = 99.
                r = (ca * frame1rb[adr] + a * frame2rb[adr]) >> 8;
                g = (ca * frame1g[adr] + a * frame2g[adr]) >> 8;
                b = (ca * frame1b[adr] + a * frame2b[adr]) >> 8;

                frameBuffer[start] = (0xFF000000 |
                        r << 16 |
                        g << 8 |
                        b & 0xFF);

                adr++;
                start++;
            }
            // Skips the 600-224 = 376 pixels between the window's right edge and its left edge on
            // the next row.
            start += 600 - aW;
        }
    }

    /**
     * Returns (t - start)/(end - start); t=0.105 with 0.01 and 0.20 gives 0.5.
     */
    private double getLocalT(double t, double start, double end) {
        // Computed as 1 - (t - end)/(start - end), which is the documented formula: t=start gives
        // 0 and t=end gives 1.
        double length = start - end;
        double nt = t / length - end / length;
        nt = 1.0 - nt;

        return nt;
    }

    public void doNocturnalPresents(Graphics g, double t) {

        Image betaImage;

        // t is the scene's progress 0..1. Up to 0.01 only the frame shows, up to 0.2 it fades into
        // the first picture, up to 0.3 that picture holds, up to 0.5 it fades into the second, up
        // to 0.8 that holds, and up to 1.0 it fades back to the frame.
        if (t < 0.01) {
            frameAlpha = 0;
            doAlpha(frameR, frameG, frameB,
                    nctPresR, nctPresG, nctPresB,
                    frameAlpha);
        } else if (t < 0.20) {
            frameAlpha = (int) (getLocalT(t, 0.01, 0.20) * 255);
            doAlpha(frameR, frameG, frameB,
                    nctPresR, nctPresG, nctPresB,
                    frameAlpha);
        } else if (t < 0.3) {
            frameAlpha = 0;
            doAlpha(nctPresR, nctPresG, nctPresB,
                    nctPresR, nctPresG, nctPresB,
                    frameAlpha);
        } else if (t < 0.5) {
            // For example, t=0.4 gives a local value of 0.5 and frameAlpha 127.
            frameAlpha = (int) (getLocalT(t, 0.3, 0.5) * 255);
            doAlpha(nctPresR, nctPresG, nctPresB,
                    heltStenR, heltStenG, heltStenB,
                    frameAlpha);
        } else if (t < 0.8) {
            frameAlpha = 0;
            doAlpha(heltStenR, heltStenG, heltStenB,
                    heltStenR, heltStenG, heltStenB,
                    frameAlpha);
        } else if (t < 1.0) {
            frameAlpha = (int) (getLocalT(t, 0.8, 1.0) * 255);
            doAlpha(heltStenR, heltStenG, heltStenB,
                    frameR, frameG, frameB,
                    frameAlpha);
        }


        // Offset aX+aY*600 with scan width 600 makes the image source read only the window out of
        // frameBuffer; it is drawn back at the same position.
        betaImage = createImage(new MemoryImageSource(aW, aH, frameBuffer,
                aX + aY * 600, 600));
        offscreen_graphics.drawImage(betaImage, aX, aY, this);
        g.drawImage(offscreen_image, 0, 0, this);

        betaImage = null;

        System.gc();
    }

    public void paint(Graphics g) {

        // Integer division by 10 turns milliseconds into the hundredths used by endTime.
        timeCount = (new Date().getTime() - startTime) / 10;


        if (timeCount < endTime[0]) {
            // Scene progress is elapsed time over the first boundary; timeCount 1825 gives t=0.5.
            doNocturnalPresents(g, (double) timeCount / endTime[0]);
        } else if (timeCount < endTime[1]) {
            // Releases the fade planes; this repeats on every frame of the scene but has no
            // further effect after the first.
            frameB = null;
            frameG = null;
            frameR = null;

            nctPresB = null;
            nctPresG = null;
            nctPresR = null;

            heltStenB = null;
            heltStenG = null;
            heltStenR = null;

            eMatrix.loadIdentety();
            // The angle grows by 0.11 per frame, so the spin speed depends on the frame rate
            // rather than the clock.
            cameraAngle = cameraAngle + 0.11;
            eMatrix.rotate(cameraAngle * 1.3, -cameraAngle * 1.9, Math.sin(cameraAngle * 0.7) * 2.0);
            raytraceImg = createImage(raycast.getImageSource(eMatrix, 2, texture2));
            // Raycast output is placed at (172, 22) on the offscreen frame, then the whole frame
            // is copied to the screen.
            offscreen_graphics.drawImage(raytraceImg, 172, 22, this);
            g.drawImage(offscreen_image, 0, 0, this);

            raytraceImg = null;

            System.gc();

        } else if (timeCount < endTime[2]) {
            texture2 = null;

            eMatrix.loadIdentety();

            raycast.setCamera(0.02, 0.02, 0.02);
            cameraAngle = cameraAngle + 0.03;

            // The midpoint is (6800+8300)/2 = 7550: before it the camera turns about one axis
            // only, and after it cameraAngle2 adds rotation on the other two.
            if (timeCount < ((endTime[1] + endTime[2]) / 2)) {
                eMatrix.rotate(0, cameraAngle, 0);
            } else {
                eMatrix.rotate(-cameraAngle2 * 1.3, cameraAngle, cameraAngle2 * 1.6);
                cameraAngle2 = cameraAngle2 + 0.03;
            }
            raytraceImg = createImage(raycast.getImageSource(eMatrix, 1, texture1));
            offscreen_graphics.drawImage(raytraceImg, 172, 22, this);
            g.drawImage(offscreen_image, 0, 0, this);

            raytraceImg = null;

            System.gc();

        } else if (timeCount < endTime[3]) {
            texture1 = null;

            eMatrix.loadIdentety();
            cameraAngle = cameraAngle + 0.03;

            posAngle = posAngle + 0.03;
            // The camera position swings within ±128 on x and y, with x moving at 0.32 of the y
            // rate.
            eMatrix.translate(Math.cos(posAngle * 0.32) * 128, Math.sin(posAngle) * 128, 0);
            eMatrix.rotate(cameraAngle * 1.9, cameraAngle, cameraAngle * 1.3);
            raytraceImg = createImage(raycast.getImageSource(eMatrix, 0, texture4));
            offscreen_graphics.drawImage(raytraceImg, 172, 22, this);
            g.drawImage(offscreen_image, 0, 0, this);

            raytraceImg = null;

            System.gc();

        } else if (timeCount < endTime[4]) {
            texture4 = null;

            eMatrix.loadIdentety();

            raycast.setCamera(0.04, 0.04, 0.02);
            cameraAngle = cameraAngle + 0.03;
            eMatrix.rotate(cameraAngle * 0.3, cameraAngle, cameraAngle * 2);
            raytraceImg = createImage(raycast.getImageSource(eMatrix, 3, texture3));
            offscreen_graphics.drawImage(raytraceImg, 172, 22, this);
            g.drawImage(offscreen_image, 0, 0, this);

            raytraceImg = null;

            System.gc();

        } else if (timeCount < endTime[5]) {
            // dtimer is 14400-11500 = 2900, so the phase boundaries fall at 11500+966 = 12466 and
            // about 13433.
            long dtimer = (endTime[5] - endTime[4]);
            if (timeCount < endTime[4] + (1 * dtimer / 3)) {
                // The raycaster and its last texture are released during the first third, before
                // the first Robot frame.
                raycast = null;
                texture3 = null;

                System.gc();
                robot.drawMan(0);
            } else if (timeCount < endTime[4] + (dtimer * 0.66666666)) {
                robot.drawMan(1);
            } else {
                robot.drawMan(2);
            }
            // The Robot buffer goes straight to the screen, bypassing the offscreen frame.
            g.drawImage(robotBuf, 0, 0, this);

        } else if (timeCount < endTime[6]) {
            // For the first 200 hundredths (2 s) of this scene only the frame picture is shown,
            // and the Robot buffer is released.
            if (timeCount < endTime[5] + 200) {
                robotBuf = null;
                System.gc();
                g.drawImage(frameImg, 0, 0, this);
            } else {
                // The plasma output is placed in the same (172, 22) slot as the raycast scenes.
                plasmaImg = createImage(plasma.getImageSource());

                offscreen_graphics.drawImage(plasmaImg, 172, 22, this);
                g.drawImage(offscreen_image, 0, 0, this);

                plasmaImg = null;

                System.gc();
            }

        } else {
            // The plasmaImg field is reused for the water effect's output image.
            plasmaImg = createImage(water.getImageSource());

            offscreen_graphics.drawImage(plasmaImg, 172, 22, this);
            g.drawImage(offscreen_image, 0, 0, this);

            plasmaImg = null;

            System.gc();
        }

        try {
            // The short pause sets the frame pacing, and repaint schedules the next paint, which
            // continues the animation loop.
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }


        repaint();
    }

    public void update(Graphics g) {
        // Calling paint directly skips the default clearing of the background, so each frame
        // overwrites the previous one without flicker.
        paint(g);
    }

}
