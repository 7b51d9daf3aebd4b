// A stand-in for a browser's applet host, not part of the game: it opens an applet in a Frame,
// gives it a stub whose code base is the folder its class was loaded from, and calls init and
// start in the order a browser did. Run: java -cp target/classes stubs/AppletViewer.java blackhole 800 540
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
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
	URL base;

	AppletViewer(URL base) {
		this.base = base;
	}

	// args: the applet's class name, its width and its height, as an applet tag gives them.
	public static void main(String[] args) throws Exception {
		Applet a = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		open(a, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	}

	public static Frame open(Applet a, int w, int h) {
		a.setStub(new AppletViewer(a.getClass().getProtectionDomain().getCodeSource().getLocation()));
		Frame f = new Frame(a.getClass().getName());
		a.setVisible(false);
		f.add(a);
		a.setSize(w, h);
		f.addNotify();
		Insets in = f.getInsets();
		f.setSize(w + in.left + in.right, h + in.top + in.bottom);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				a.stop();
				a.destroy();
				System.exit(0);
			}
		});
		f.setVisible(true);
		a.init();
		a.setVisible(true);
		f.validate();
		a.start();
		return f;
	}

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

	public void appletResize(int w, int h) {
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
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
