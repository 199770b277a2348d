import java.awt.Image;
import java.io.IOException;

/**
 * The base of the viewer headers.
 * <p>
 * This class reads the view limits and the hotspots, and holds the
 * picture while it is shown.
 *
 */
class PanoramaBase {

public int viewerType;
public int minFieldOfView;
public int maxFieldOfView;
public int initialFieldOfView;
public int duration;
public int laps;
public Hotspot [] hotspots;

public PanoramaInfo imageInfo;
public Image image;
public int imageWidth;
public int imageHeight;
public int [][] pixels;

    /**
     * The constructor of the PanoramaBase.
     *
     * @param input The ConfigInput where this header originates from.
     */
    PanoramaBase(ConfigInput input) throws IOException {
	input.skipKey();
		minFieldOfView = input.readInt();
	input.skipKey();
		maxFieldOfView = input.readInt();
	input.skipKey();
		initialFieldOfView = input.readInt();
	input.skipKey();
		duration = input.readInt();
	input.skipKey();
		laps = input.readInt();
	input.skipKey();
		hotspots = new Hotspot[input.readInt()];
	for (int i = 0; i < hotspots.length; i++)
		hotspots[i] = new Hotspot(input);
    }
}
