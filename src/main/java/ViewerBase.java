import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

/**
 * The base of the viewers.
 * <p>
 * This class joins the canvas, the picture and the header, and turns the
 * mouse, the keys and the buttons into pan and tilt.
 *
 */
abstract class ViewerBase extends ImageLoader
    implements Runnable, MouseListener, MouseMotionListener, ActionListener {

    static int framesPerSecond;
    static double speedLimit;
    static double rotationStep;
    static double autoPanStep;
    static double autoTiltStep;

    protected JCanvasSCv1 canvas;
    protected PanoramaHeader header;

    ViewerButton [] buttons;
    SelectionListener listener;

    protected boolean stopped;
    protected boolean aborted;
    protected boolean autoPan;
    protected boolean showHotspots;
    protected boolean mouseDragging;

    protected int panDirection; // 0 left, 1 right, 2 up, 3 down
    protected double panSpeed;
    protected double tiltSpeed;
    protected int lapCount;

    protected int mouseX;
    protected int mouseY;
    protected Point viewOrigin;

    private int pressX;
    private int pressY;
    private int hotspot;

    /**
     * The constructor of the ViewerBase.
     *
     * @param canvas The canvas that shows the frames.
     * @param info   The details of the picture.
     * @param header The header of the view.
     */
    ViewerBase(JCanvasSCv1 canvas, PanoramaInfo info, PanoramaHeader header) {
	this.canvas = canvas;
	this.header = header;
	header.imageInfo = info;
	viewOrigin = header.origin;
	panDirection = header.rotation;
	autoPan = true;
    }

    protected abstract void loadPanorama() throws IOException;

    protected abstract void releaseResources();

    protected abstract int readMaskAt(int x, int y);

    protected abstract void setZoomPercent(int p);

    protected void prepare() throws IOException {
	canvas.setLoading(true);
	header.image = loadImage(new ResourceUrl(applet.getDocumentBase(),
						 header.imageInfo.file).url);
	loadPanorama();
	setZoomPercent(header.zoom);
    }

    protected void cleanup() {
	releaseResources();
    }

    protected boolean isExpired(long totalTime) {
	return aborted ||
	    (header.duration > 0 && totalTime >= header.duration * 1000L) ||
	    (header.laps > 0 && lapCount >= header.laps);
    }

    protected void setPanDirection(int direction) {
	panDirection = direction;
    }

    // remembers the hotspot under the mouse, 0 for none
    //
    protected void updateHotspot(int s, int x, int y) {
	hotspot = s & 0x7f;
    }

    public void mousePressed(MouseEvent e) {
	autoPan = false;
	mouseDragging = true;
	panSpeed = 0.0;
	tiltSpeed = 0.0;
	pressX = mouseX = e.getX();
	pressY = mouseY = e.getY();
	canvas.requestFocus();
    }

    // the further from the press point, the faster
    //
    public void mouseDragged(MouseEvent e) {
	mouseMoved(e);
	panSpeed = limitSpeed((mouseX - pressX) * rotationStep * 2 / canvas.getWidth());
	tiltSpeed = limitSpeed((pressY - mouseY) * rotationStep * 2 / canvas.getHeight());
    }

    private double limitSpeed(double speed) {
	return Math.max(-speedLimit, Math.min(speedLimit, speed));
    }

    public void mouseReleased(MouseEvent e) {
	mouseDragging = false;
    }

    public void mouseMoved(MouseEvent e) {
	mouseX = e.getX();
	mouseY = e.getY();
    }

    public void mouseClicked(MouseEvent e) {
	readMaskAt(e.getX(), e.getY());
	if (hotspot != 0)
	    listener.handleEvent(this, hotspot);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
	int [] keys = {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN};

	for (int d = 0; d < keys.length; d++)
	    if (e.getKeyCode() == keys[d]) {
		setPanDirection(d);
		autoPan = true;
	    }
    }

    // buttons 0-3 pan while they are held, 4 turns auto-pan on and off,
    // 5 shows and hides the hotspots
    //
    public void actionPerformed(ActionEvent e) {
	boolean pressed = e.getActionCommand().equals("PressButton");

	for (int d = 0; d < 4; d++)
	    if (e.getSource() == buttons[d]) {
		setPanDirection(d);
		autoPan = pressed;
	    }

	if (pressed && e.getSource() == buttons[4])
	    autoPan = !autoPan;

	if (pressed && e.getSource() == buttons[5])
	    showHotspots = !showHotspots;
    }
}
