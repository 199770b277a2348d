/*
 * Runs an interactive panorama on a canvas. loadPanorama grabs the source image into a pixel grid
 * widened to a full 360 degrees, paints each hotspot's area into a per-pixel mask layer, and
 * builds a PanoramaRenderer over these arrays. Each pass of run's loop sets pan and tilt speeds,
 * applies zoom from keys, buttons or a zoom target, and renders into viewPixels only when
 * something changed. The frame reaches the canvas through a MemoryImageSource. The loop and the
 * mouse handlers use the renderer that loadPanorama creates.
 */
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;

/**
        A panorama viewer.
 */
class PanoramaViewer extends ViewerBase implements KeyListener 
{
    private PanoramaRenderer renderer;

    private int viewWidth;
    private int viewHeight;

    /**
     * Hotspot index per source pixel, counted from 1, with bit 0x80 set where the hotspot's shape
     * is drawn; null when there are no hotspots.
     */
    private byte [][] maskLayers;
    private int [] maskColors;

    private double panoramaWidth;
    private double panoramaHeight;

    private double verticalOffset;

    private boolean zoomInKeyDown = false;
    private boolean zoomOutKeyDown = false;

    private Image    frameImage;
    private MemoryImageSource pixelSource;
    /**
     * View-sized mask handed to the renderer with viewPixels and read by readMaskAt; it is
     * allocated only when hotspots exist.
     */
    private byte [] maskBytes;
    private int [] viewPixels;

    /**
     * Field of view requested through setZoomPercent; -1 means no target.
     */
    private double targetFieldOfView = -1.0;
    protected boolean hotspotsShown;
    private double startTilt;
    private double startYaw;

private double fieldOfView; // current field of view

    /**
     * These defaults are copied into ViewerBase's statics only by the constructor, so later
     * changes take effect for the next viewer built.
     */
    static int frameRate = 30;
    static double maxSpeed = 1.7;
    static double tiltStep = 0.2;

    static boolean clickMode = false;
    static double zoomStep = 1.0;

    static double rotateStep = 1.7;
    

    static double panStep = 0.2;


    /**
     * A drag renders at quality 1, unless clickMode is set; releasing the mouse switches to
     * quality 2.
     */
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        renderer.setQuality(2);
    }


    public void actionPerformed(ActionEvent e) {
	super.actionPerformed(e);

	     // Buttons 6 and 7 behave like held zoom keys: "PressButton" starts zooming and any other
	     // command stops it.
	     if (e.getSource() == buttons[6])       {
	    if (e.getActionCommand().equals("PressButton"))
		zoomInKeyDown = true;
            else
		zoomInKeyDown = false;
        }

	     if (e.getSource() == buttons[7]) {
	    if (e.getActionCommand().equals("PressButton"))
		zoomOutKeyDown = true;
            else
		zoomOutKeyDown = false;

        }
    }//action

    public void run() {
	try {
	    prepare();
            
	    // At 30 frames per second this is 33 ms per frame.
	    int sleepTime = 1000/framesPerSecond;
            long t, totalTime = 0L;
	    int flags;
	    double oldFieldOfView =  -1.0;
	    hotspotsShown = showHotspots;

	    while (!stopped) {
		t = System.currentTimeMillis();

                // autopanning
		if (autoPan) {
		    // Direction 1 pans by +autoPanStep, 0 pans by -autoPanStep, 2 tilts by +autoTiltStep
		    // and 3 by -autoTiltStep; any other value keeps the previous speeds.
		    switch (panDirection) {
			case 1:
			    panSpeed = autoPanStep;
			    tiltSpeed = 0.0;
			    break;
			case 0:
			    panSpeed = -(autoPanStep);
			    tiltSpeed = 0.0;
			    break;
			case 3:
			    tiltSpeed = -(autoTiltStep);
			    panSpeed = 0.0;
			    break;
			case 2:
			    tiltSpeed = autoTiltStep;
			    panSpeed = 0.0;
			    break;
		    }

		} else if (!mouseDragging) {
		    panSpeed = 0.0;
		    tiltSpeed = 0.0;
		}

		// auto zooming
		if (targetFieldOfView != -1) {
		    // Only zooming in is driven here: each frame narrows the view by one zoomStep until
		    // the renderer's field of view drops below the target, then the target is cleared and
		    // stopped is set. A view already narrower than the target stops at once.
		    if (renderer.currentFieldOfView < targetFieldOfView) {
			targetFieldOfView = -1;
			stopped = true;
		    } else
			adjustFieldOfView(true);
		}

		// keyboard zooming
		if (zoomInKeyDown)
		    adjustFieldOfView(true);
		else if (zoomOutKeyDown)
		    adjustFieldOfView(false);

		// flags carries the renderer's result; bit 2 is read below as "hit an edge". Without a
		// change, flags is 0 and no edge is reported.
		if (renderer.needsRedraw() ||
		    panSpeed != 0 || tiltSpeed != 0 || oldFieldOfView != fieldOfView || hotspotsShown != showHotspots) {
		    hotspotsShown = showHotspots;
		    flags = renderer.render(renderer.yaw + panSpeed, renderer.tilt + tiltSpeed,
				      fieldOfView, showHotspots);
                    oldFieldOfView = fieldOfView;
				pixelSource.newPixels();
		} else
		    flags = 0;

	canvas.refresh();

                // reverse the auto-pan direction when the view hits an edge
        if (autoPan && header.flipped) {
		    int previousDirection = panDirection;

		    if ((flags & 2) != 0) {
			if (panDirection == 0)
			    panDirection = 1;
			else
			    panDirection = 0;
		    }
                
		    if (panDirection != previousDirection) {
			setPanDirection(panDirection);
			lapCount++;
                    }
		}
                
		else if (autoPan && !header.flipped) {
		    // Otherwise a lap is counted when yaw crosses startYaw in either direction, e.g.
		    // startYaw 0, yaw -0.1 and panSpeed 0.2 step to 0.1 and count one lap.
		    if (renderer.yaw <= startYaw &&
			(renderer.yaw + panSpeed) > startYaw)
			lapCount++;
		    else if (renderer.yaw >= startYaw &&
			(renderer.yaw + panSpeed) < startYaw)
			lapCount++;
		}

		// The byte under the mouse is nonzero over a hotspot, which shows the hand cursor.
		if(readMaskAt(mouseX, mouseY) != 0)
		    canvas.setCursor(new Cursor(Cursor.HAND_CURSOR));
		else
		   canvas.setCursor(new Cursor(Cursor.MOVE_CURSOR)); 
                
		// A frame that took longer than sleepTime does not sleep; totalTime includes the sleep, so
		// isExpired sees wall-clock time, and its result replaces stopped.
		long elapsed = System.currentTimeMillis() - t;
		if (sleepTime - elapsed > 0)
                    Thread.sleep(sleepTime - elapsed);
                
		totalTime += System.currentTimeMillis() - t;
		stopped = isExpired(totalTime);
	    }//while


	    // cleanup runs on both the normal and the failing exit; viewerStopped is skipped when
	    // aborted.
	    cleanup();

	    if(!aborted)
		listener.viewerStopped(this);

	} catch(Exception e) {
	    cleanup();
	    listener.viewerFailed(this);
	}
    }//run

    protected void adjustFieldOfView(boolean zoomIn) {
	if (zoomIn)
	    fieldOfView -= zoomStep;
	else
	    fieldOfView += zoomStep;

    // Keeps the view within the renderer's limits, e.g. max 90 and a field of 91 becomes 90.
    if (fieldOfView > renderer.maxFieldOfView)
	fieldOfView = renderer.maxFieldOfView;
    else if (fieldOfView < renderer.minFieldOfView)
	fieldOfView = renderer.minFieldOfView;
    }

    protected void releaseResources() {
	viewPixels = null;
        pixelSource = null;
	maskBytes = null;
	maskLayers = null;
	maskColors = null;
	frameImage = null;

	if (renderer != null) {
	    renderer.dispose();
	    renderer = null;
	}

	System.gc();
     }


    /**
     * Sizes the view pixel buffer, and the mask when hotspots exist, to the canvas bounds at
     * construction, so a later canvas resize is not followed.
     */
    PanoramaViewer(JCanvasSCv1 canvas, PanoramaInfo info, PanoramaHeader panoramaHeader) {
	super(canvas, info, panoramaHeader);
            
	ViewerBase.framesPerSecond = frameRate;
	ViewerBase.speedLimit = maxSpeed;
	ViewerBase.rotationStep = rotateStep;
	ViewerBase.autoPanStep = panStep;
	ViewerBase.autoTiltStep = tiltStep;

	maskLayers = null;
	maskColors = null;
	maskBytes = null;
        
	viewWidth = canvas.getBounds().width;
	viewHeight = canvas.getBounds().height;
	viewPixels = new int[viewWidth * viewHeight];

	if(header.hotspots.length != 0)
	    maskBytes = new byte[viewWidth * viewHeight];

	pixelSource = new MemoryImageSource(viewWidth, viewHeight,
					     ColorModel.getRGBdefault(),
					     viewPixels, 0, viewWidth);
        
	// Animated with partial updates, so each newPixels call sends the current viewPixels as a new
	// frame.
	pixelSource.setAnimated(true);
	pixelSource.setFullBufferUpdates(false);

	frameImage = canvas.createImage(pixelSource);
        

	// wait until the frame image is prepared
	MediaTracker t = new MediaTracker(canvas);
	t.addImage(frameImage, 0);

	try {
	    // A failed or interrupted wait is ignored and construction goes on.
	    t.waitForID(0);
	} catch (Exception e) {
        }
  
    }//cons
    
    public void keyReleased(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_A)
	    zoomInKeyDown = false;

	if (e.getKeyCode() == KeyEvent.VK_Z)
	    zoomOutKeyDown = false;
    }

    public void keyTyped(KeyEvent e) {
    }

    protected void setZoomPercent(int p) {
	// Maps a percentage onto the renderer's range, e.g. min 30, max 90, p 50 gives 60.
	targetFieldOfView = (((renderer.maxFieldOfView - renderer.minFieldOfView) * p) / 100.0)
			+ renderer.minFieldOfView;
    }

    public void keyPressed(KeyEvent e) {
	super.keyPressed(e);

	if (e.getKeyCode() == KeyEvent.VK_A)
	    zoomInKeyDown = true;

	if (e.getKeyCode() == KeyEvent.VK_Z)
	    zoomOutKeyDown = true;
    }

    protected void loadPanorama() throws IOException {
	PixelGrabber grabber;
	int imageWidth;
	int imageHeight;

	int [] rgbPixels;

	try {
	    canvas.setLoading(false);
	    canvas.setImage(frameImage, true);
            
	    
        panoramaWidth = header.imageInfo.horizontalAngle;
	    panoramaHeight = header.imageInfo.verticalAngle;
	    verticalOffset = header.imageInfo.verticalOffset;

	    header.imageWidth = header.imageInfo.width;
	    header.imageHeight = header.imageInfo.height;
	    // Turns the view origin in image pixels into angles centred on zero, e.g. width 360 over
	    // 3600 pixels with x 900 gives 90 - 180 = -90. Height 90 over 900 pixels with y 300 gives
	    // 30, flipped to 60, minus 45 gives 15, plus the vertical offset.
	    startYaw = (panoramaWidth * viewOrigin.x) / header.imageWidth;
	    startTilt = (panoramaHeight * viewOrigin.y) / header.imageHeight;
	    startYaw -= panoramaWidth / 2;
	    startTilt = panoramaHeight - startTilt;
	    startTilt -= panoramaHeight / 2;


	    startTilt += verticalOffset;

	    imageHeight = header.imageHeight;
		
	    // A partial panorama is padded out to 360 degrees, e.g. 1800 pixels spanning 180 degrees
	    // become 3600.
	    if (panoramaWidth == 360.0)
		imageWidth = header.imageWidth;
	    else
		imageWidth = (int) ((header.imageWidth * 360) / panoramaWidth);

	    if (verticalOffset == 0)
		imageHeight = header.imageHeight;
	    else {
		double alpha;

		// An offset grows the height so the picture stays centred on the horizon, e.g. height 60
		// and offset 10 give alpha (30 + 10) * 2 = 80, so 600 pixels become 800; an offset of -10
		// gives the same.
		alpha = panoramaHeight / 2;
		if (verticalOffset > 0)
		    alpha = (alpha + verticalOffset) * 2.0;
		else
		    alpha = (alpha - verticalOffset) * 2.0;

		imageHeight = (int) ((header.imageHeight * alpha) / panoramaHeight);
	    }

	    // Compute imagesize and center the image
	    //

	    rgbPixels = new int[imageWidth*imageHeight];
	    // The grabbed image is centred horizontally, e.g. (3600 - 1800) >> 1 = 900; with a
	    // negative offset it is moved down to the bottom rows.
	    grabber = new PixelGrabber(header.image, 0, 0,
			header.imageWidth,
			header.imageHeight, rgbPixels,
			((imageWidth - header.imageWidth) >> 1) +
			(verticalOffset < 0? ((imageHeight - header.imageHeight) * imageWidth):0),
			imageWidth);

            grabber.grabPixels();


	    // copy integer RGB data
	    //
	    header.pixels = new int[imageHeight][imageWidth];

	    for (int y = 0; y < imageHeight; y++)
	       System.arraycopy(rgbPixels, y * imageWidth,
			header.pixels[y], 0, imageWidth);

	    if (header.hotspots.length != 0) {
		int r2;
		int [] band = new int[8];
		Rectangle m;
		Hotspot hotspot;
		final double factor = 6.5;
		double r;
		int delta;
		int radius, alpha;
                
        maskLayers = new byte[imageHeight][imageWidth];
		maskColors = new int[header.hotspots.length];

		for (int i = 0; i < header.hotspots.length; i++) {
		    hotspot = header.hotspots[i];
		    alpha = hotspot.alpha;

		    // Hotspot RGB with the hotspot's alpha in the top byte.
		    maskColors[i] = 0x00FFFFFF & hotspot.color.getRGB();
		    maskColors[i] |= alpha << 24;

                    // The bounds are shifted by the same offsets as the image. A hotspot reaching
                    // past the widened image throws on the mask write, which the catch turns into
                    // an IOException.
                    m = new Rectangle(hotspot.bounds);
		    m.x += (imageWidth - header.imageWidth) >> 1;
                    
		    if (verticalOffset < 0)
			m.y += imageHeight - header.imageHeight;

                    
		    // The radius is half the smaller side, scaled by ringPercent, e.g. 100x80 at 100 gives
		    // 40. r is then 6.15, rounded half-up to delta 6. The squared bands are 1600, 1156,
		    // 784, 484, 256, 100, 16 and 0.
		    radius = (m.height >> 1);
                    
		    if (m.height > m.width)
			radius = (m.width >> 1);

		    radius = (radius * hotspot.ringPercent) / 100;

        
		    r = radius / factor;
		    delta = ((r - ((int) r)) < 0.5? (int) r:((int) r + 1));

		    band[0] = (radius * radius);
		    band[1] = (radius - delta) * (radius - delta);
                    
		    band[2] = (radius - delta * 2) * (radius - delta * 2);
		    band[3] = (radius - delta * 3) * (radius - delta * 3);
		    band[4] = (radius - delta * 4) * (radius - delta * 4);
		    band[5] = (radius - delta * 5) * (radius - delta * 5);
		    band[6] = (radius - delta * 6) * (radius - delta * 6);
		    band[7] = 0;

		    // x and y run from the rectangle's centre. Each pixel gets index i+1, so 0 means no
		    // hotspot, and a later hotspot overwrites an earlier one where they overlap.
		    for (int y = -(m.height >> 1), ny = m.y; ny < m.y + m.height; ny++, y++) {
			r2 = y * y;
			for (int x = -(m.width >> 1), nx = m.x; nx < m.x + m.width; nx++, x++) {
			    maskLayers[ny][nx] = (byte) (i + 1);

			    switch (hotspot.shape) {
				// Shape 0 highlights the whole rectangle; shape 1 highlights three rings and a
				// central disc; other shapes get only the index.
				case 0:
				    // rectangular mask
				    //
				    maskLayers[ny][nx] |= 0x80;

				    break;
				
                                case 1:    
		     int d2 = (r2 + x * x);
		     if ((d2 <= band[0] && d2 >= band[1]) || (d2 <= band[2] && d2 >= band[3]) || (d2 <= band[4] && d2 >= band[5]) 
			 || (d2 <= band[6] && d2 >= band[7]) ) //a stripe between two circles
		     maskLayers[ny][nx] |= 0x80;
                                    break; 
			    }
			}
		    }
		}
	    }

	    // Generate initial viewport
	    //
	    renderer = new PanoramaRenderer(panoramaWidth,
					panoramaHeight, verticalOffset,
					panoramaWidth/2, 1.0,
					panoramaWidth,
					viewPixels, viewHeight,
					viewWidth, maskBytes,
					header.pixels, imageHeight,
					imageWidth, maskLayers,
					maskColors);

	    // The loop's fieldOfView starts at the header's initial value, and the first frame is
	    // drawn at the start yaw and tilt.
	    renderer.minFieldOfView = header.minFieldOfView;
	    renderer.maxFieldOfView = header.maxFieldOfView;
	    renderer.currentFieldOfView = header.initialFieldOfView;
	    fieldOfView = renderer.currentFieldOfView;
	    renderer.render(startYaw, startTilt, fieldOfView, showHotspots);
               
	    pixelSource.newPixels();
           
	    canvas.refresh();

	    rgbPixels = null;
	    System.gc();

	} catch (Exception e) {
	    // Any failure, including a grab or mask error, is reported as this IOException.
	    throw new IOException("Error initilizing panorama");
	}
    }
    
    /**
     * Clamps the point to the canvas so a mouse outside it reads the nearest edge pixel. The byte
     * is sign-extended, so values with bit 0x80 come back negative; callers test for nonzero.
     */
    protected int readMaskAt(int x, int y) {
	if (x < 0) x = 0;
	if (y < 0) y = 0;
	if (x >= canvas.getBounds().width) x = canvas.getBounds().width-1;
	if (y >= canvas.getBounds().height) y= canvas.getBounds().height -1;
	byte s;
	
	if (maskBytes != null)
	    s = maskBytes[(y * viewWidth) + x];
	else
	    s = 0;
            
	 updateHotspot(s, x, y);
	return s;
    }

    public void mousePressed(MouseEvent e) {
	super.mousePressed(e);

	if (clickMode)
	    renderer.setQuality(2);
	else
	    renderer.setQuality(1);
    }
}
