/*
 * Stands in for the browser's applet host, which JDK 17 no longer ships: it shows the applet in a
 * window, gives it its stub and context, and calls it in the order a host does.
 * Start: java -cp target/classes AppletFrame
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletFrame implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL base;
    final Frame frame = new Frame("HeltSten");

    /**
     * Adds the applet hidden to a window that is made displayable, so that init can create its
     * off-screen images; the window is not shown yet.
     */
    public AppletFrame(Applet applet) throws MalformedURLException {
        this.applet = applet;
        // The folder that holds the applet's class serves as document and code base.
        base = new URL(applet.getClass().getResource(applet.getClass().getName() + ".class"), ".");
        applet.setStub(this);
        applet.setVisible(false);
        frame.add(applet);
        frame.setResizable(false);
        frame.addNotify();
        Insets in = frame.getInsets();
        frame.setSize(600 + in.left + in.right, 300 + in.top + in.bottom);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        AppletFrame host = new AppletFrame(new HeltSten());
        host.frame.setVisible(true);
        host.applet.init();
        host.applet.start();
        host.applet.setVisible(true);
        host.frame.validate();
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
