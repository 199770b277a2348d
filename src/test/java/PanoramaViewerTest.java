/*
 * Checks the first frame, auto-pan, arrow keys, dragging, zoom, turning back at the edge of a
 * partial panorama, hotspot highlighting and links, and the end of the run set by laps or
 * duration. Each test either calls prepare and reads the frame it leaves, runs the viewer on its
 * own thread and polls its renderer, or calls run on the test thread and waits for it to return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The view, behind the licence check: the test hands the viewer the decoded picture.
public class PanoramaViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    List<Object> reports = new Vector<Object>();
    PanoramaViewer viewer;
    Thread thread;

    interface Condition {
	boolean holds() throws Exception;
    }

    // built as PanoramaApplet.start builds it, from a config as the applet reads it
    void viewer(int angle, int duration, int laps, int rotation, int originX, int flipped) throws Exception {
	File file = new File(folder.getRoot(), "panorama.png");
	ImageLoaderTest.writePicture(file, 720, 180, new byte[0]);
	final Image picture = ImageIO.read(file);
	PanoramaApplet applet = PanoramaAppletTest.applet(folder.getRoot(),
	    String.format(PanoramaAppletTest.CONFIG, angle, duration, laps, rotation, originX, flipped), reports);
	applet.init();
	applet.canvas.setSize(200, 100);
	viewer = new PanoramaViewer(applet.canvas, applet.info, applet.header) {
	    public Image loadImage(URL url) {
		return picture;
	    }
	};
	viewer.init(applet, PanoramaApplet.LICENCE);
	viewer.listener = applet;
	viewer.buttons = applet.buttons;
    }

    PanoramaRenderer renderer() throws Exception {
	// The renderer field is private, so it is read by reflection; it is null until the viewer has
	// built it.
	Field field = PanoramaViewer.class.getDeclaredField("renderer");
	field.setAccessible(true);
	return (PanoramaRenderer) field.get(viewer);
    }

    double yaw() throws Exception {
	return renderer() == null? Double.NaN:renderer().yaw;
    }

    int middlePixel() throws Exception {
	// Row 50, column 100: the centre of the 200 by 100 view.
	return renderer().viewPixels[50 * 200 + 100];
    }

    void start() throws Exception {
	thread = new Thread(viewer);
	thread.start();
	waitFor(() -> renderer() != null);
    }

    void waitFor(Condition condition) throws Exception {
	for (int i = 0; i < 500 && !condition.holds(); i++)
	    Thread.sleep(10);
	assertTrue(condition.holds());
    }

    void button(int n, String command) {
	viewer.actionPerformed(new ActionEvent(viewer.buttons[n], ActionEvent.ACTION_PERFORMED, command));
    }

    MouseEvent mouse(int id, int x, int y) {
	return new MouseEvent(viewer.canvas, id, 0, 0, x, y, 1, false);
    }

    @After
    public void stop() throws Exception {
	if (thread != null) {
	    viewer.aborted = true;
	    thread.join();
	}
    }

    @Test
    public void firstFrameShowsOrigin() throws Exception {
	viewer(360, 0, 0, 1, 500, 0);
	viewer.prepare();
	int pixel = middlePixel();
	// Origin x 500 should put picture column 500 at the centre: red 500 × 255 / 720 = 177, green
	// 127 for middle row 90, within 2.
	assertEquals(500 * 255 / 720, (pixel >> 16) & 255, 2);
	assertEquals(90 * 255 / 180, (pixel >> 8) & 255, 2);
    }

    @Test
    public void autoPanAndArrowKeysMoveView() throws Exception {
	viewer(360, 0, 0, 1, 360, 0);
	start();
	double first = yaw();
	waitFor(() -> yaw() > first + 1);
	// The left arrow reverses the auto-pan from rotation 1, so yaw must then fall.
	viewer.keyPressed(new KeyEvent(viewer.canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, '\0'));
	double turned = yaw();
	waitFor(() -> yaw() < turned - 1);
    }

    @Test
    public void dragPansUntilReleased() throws Exception {
	viewer(360, 0, 0, 0, 360, 0);
	start();
	viewer.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 100, 50));
	// Dragging 90 pixels right and 30 up pans right and tilts up; the press turned auto-pan off,
	// so after release the yaw must hold still.
	viewer.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 190, 20));
	double first = yaw();
	waitFor(() -> yaw() > first + 2 && renderer().tilt > 1);
	viewer.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 190, 20));
	Thread.sleep(100);
	double released = yaw();
	Thread.sleep(200);
	assertEquals(released, yaw(), 0.0);
    }

    @Test
    public void zoomButtonsAndKeys() throws Exception {
	viewer(360, 0, 0, 1, 360, 0);
	start();
	button(6, "PressButton");
	waitFor(() -> renderer().currentFieldOfView < 50);
	button(6, "ReleaseButton");
	// From the initial 60 degrees, the + button narrows the view below 50 and Z widens it past 70.
	viewer.keyPressed(new KeyEvent(viewer.canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z'));
	waitFor(() -> renderer().currentFieldOfView > 70);
    }

    @Test(timeout = 20000)
    public void partialPanoramaTurnsBackAtEdge() throws Exception {
	// A 120-degree panorama, one lap, panning right from origin 700: the view is expected to turn
	// back to direction 0 at the edge.
	viewer(120, 0, 1, 1, 700, 1);
	viewer.run();
	assertEquals(0, viewer.panDirection);
	assertEquals(1, viewer.lapCount);
	PanoramaAppletTest.waitFor("has stopped", reports);
    }

    @Test
    public void hotspotsHighlightAndOpenLinks() throws Exception {
	viewer(360, 0, 0, 1, 360, 0);
	viewer.prepare();
	// The centre shows column 360, row 90, inside the hotspot; with hotspots hidden the pixel
	// keeps the picture's blue 255.
	assertTrue(viewer.readMaskAt(100, 50) != 0);
	assertEquals(255, middlePixel() & 255);
	viewer.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 100, 50));
	PanoramaAppletTest.waitFor(folder.getRoot().toURI().toURL() + "docs/page one.html", reports);

	button(5, "PressButton");
	viewer.prepare();
	// Shown hotspots blend their colour at alpha 255, replacing the pixel with opaque red; the
	// top-left corner lies outside the hotspot.
	assertEquals(0xFFFF0000, middlePixel());
	assertEquals(0, viewer.readMaskAt(0, 0));
    }

    @Test(timeout = 20000)
    public void lapsAndDurationEndTheLoop() throws Exception {
	// A large static step finishes two laps fast; it is restored in finally because every viewer
	// shares it.
	PanoramaViewer.panStep = 30;
	try {
	    viewer(360, 0, 2, 1, 360, 0);
	    viewer.run();
	    assertEquals(2, viewer.lapCount);
	} finally {
	    PanoramaViewer.panStep = 0.2;
	}
	// Duration 1 second: run must last at least 1000 ms.
	viewer(360, 1, 0, 1, 360, 0);
	long start = System.currentTimeMillis();
	viewer.run();
	assertTrue(System.currentTimeMillis() - start >= 1000);
	PanoramaAppletTest.waitFor("has stopped", reports);
    }
}
