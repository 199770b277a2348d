import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.IOException;
import java.io.InputStream;

/**
 * The applet that shows a panorama with its buttons.
 * <p>
 * Parameters: <code>config</code>, the configuration file, and
 * <code>docbase</code>, the folder that relative hotspot links are in.
 *
 */
public class PanoramaApplet extends Applet implements SelectionListener {

    // the licence value that the pictures of this build are prepared for
    static final int LICENCE = 0x5A3C96E1;

    static final String [] LABELS = {"<", ">", "^", "v", "Auto", "Hotspots", "+", "-"};

    JCanvasSCv1 canvas = new JCanvasSCv1();
    ViewerButton [] buttons = new ViewerButton[LABELS.length];
    PanoramaInfo info;
    PanoramaHeader header;
    PanoramaViewer viewer;

    public void init() {
	Panel panel = new Panel();

	setLayout(new BorderLayout());
	add(canvas, BorderLayout.CENTER);
	for (int i = 0; i < buttons.length; i++)
	    panel.add(buttons[i] = new ViewerButton(LABELS[i]));
	add(panel, BorderLayout.SOUTH);

	try {
	    InputStream stream = new ResourceUrl(getDocumentBase(), getParameter("config")).openStream();
	    ConfigInput input = new ConfigInput(stream);
	    info = new PanoramaInfo(input);
	    header = new PanoramaHeader(input);
	    stream.close();
	} catch (IOException e) {
	    showStatus("Error reading the configuration: " + e.getMessage());
	}
    }

    public void start() {
	if (header == null)
	    return;

	// the viewer takes the size of the canvas
	validate();

	viewer = new PanoramaViewer(canvas, info, header);
	viewer.init(this, LICENCE);
	viewer.listener = this;
	viewer.buttons = buttons;
	canvas.addMouseListener(viewer);
	canvas.addMouseMotionListener(viewer);
	canvas.addKeyListener(viewer);
	for (int i = 0; i < buttons.length; i++)
	    buttons[i].addActionListener(viewer);
	new Thread(viewer).start();
    }

    public void stop() {
	if (viewer != null)
	    viewer.aborted = true;
    }

    // IcedTea-Web has no status bar: the status goes to the console too
    //
    public void showStatus(String message) {
	super.showStatus(message);
	System.err.println(message);
    }

    public void viewerStopped(ViewerBase from) {
	showStatus("The panorama has stopped");
    }

    public void viewerFailed(ViewerBase from) {
	showStatus("The panorama picture could not be shown: it is missing or not prepared for this build");
    }

    // opens the link of hotspot n (numbered from 1)
    //
    public void handleEvent(ImageLoader from, int n) {
	try {
	    getAppletContext().showDocument(new ResourceUrl(getDocumentBase(),
		getParameter("docbase"), header.hotspots[n - 1].link).url);
	} catch (IOException e) {
	    showStatus(e.getMessage());
	}
    }
}
