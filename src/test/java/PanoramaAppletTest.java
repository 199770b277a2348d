/*
 * Runs PanoramaApplet against a fake host in a temporary folder: a dynamic proxy serves as both
 * its stub and its context and records the status messages and opened links, so tests can wait for
 * text in that record.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanoramaAppletTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Placeholders in order: horizontalAngle, duration, laps, rotation, origin x and flipped; the
     * one hotspot covers picture columns 340 to 379 and rows 60 to 119, red at alpha 255, linking
     * a name with a space.
     */
    static final String CONFIG = "file panorama.png width 720 height 180 horizontalAngle %d"
	+ " verticalAngle 90 verticalOffset 0\n"
	+ "minFieldOfView 20 maxFieldOfView 120 initialFieldOfView 60 duration %d laps %d\n"
	+ "hotspots 1 hotspot 340 60 40 60 0 0xFF0000 255 100 \"page one.html\"\n"
	+ "mirrored 0 rotation %d origin %d 90 flipped %d zoom 100 locked 0\n";

    // The host: the config and its picture in a folder, the status and the opened links kept
    static PanoramaApplet applet(File folder, String config, final List<Object> reports) throws IOException {
	Files.write(new File(folder, "panorama.cfg").toPath(), config.getBytes());
	final URL base = folder.toURI().toURL();
	PanoramaApplet applet = new PanoramaApplet();
	applet.setStub((AppletStub) Proxy.newProxyInstance(PanoramaAppletTest.class.getClassLoader(),
	    new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
		switch (method.getName()) {
		case "getDocumentBase": return base;
		// Any parameter other than config is the docbase, answered as docs.
		case "getParameter": return args[0].equals("config")? "panorama.cfg":"docs";
		case "getAppletContext": return proxy;
		// Every other call, such as showStatus or showDocument, records its first argument.
		default: reports.add(args[0]); return null;
		}
	    }));
	return applet;
    }

    static void waitFor(String what, List<Object> reports) throws InterruptedException {
	// Polls the printed list for up to 500 × 20 ms, ten seconds.
	for (int i = 0; i < 500 && !reports.toString().contains(what); i++)
	    Thread.sleep(20);
	assertTrue(reports + " has " + what, reports.toString().contains(what));
    }

    @Test
    public void startsAndRefusesPlainPicture() throws Exception {
	// A Vector, since the viewer thread adds reports while this thread reads them.
	List<Object> reports = new Vector<Object>();
	ImageLoaderTest.writePicture(new File(folder.getRoot(), "panorama.png"), 720, 180, new byte[] {9, 8, 7, 6});
	PanoramaApplet applet = applet(folder.getRoot(), String.format(CONFIG, 360, 0, 0, 1, 360, 0), reports);
	Frame frame = new Frame();
	frame.add(applet);
	applet.init();
	frame.setSize(400, 300);
	frame.setVisible(true);
	try {
	    applet.start();
	    assertNotNull(applet.viewer);
	    waitFor("could not be shown", reports);
	} finally {
	    applet.stop();
	    frame.dispose();
	}
    }
}
