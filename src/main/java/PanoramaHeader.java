import java.awt.Point;
import java.io.IOException;

/**
 * The header class for the {@link PanoramaViewer}.
 * <p>
 * This class stores the initial parameters of the panoramic view.
 *
 */
class PanoramaHeader extends PanoramaBase {


public boolean mirrored;
public boolean  flipped;
public boolean locked;
public int rotation;
public Point origin;
public int zoom;

    /**
     * The constructor of the PanoramaHeader.
     *
     * @param input The ConfigInput where this header originates from.
     */
    PanoramaHeader(ConfigInput input) throws IOException {
        super(input);

        super.viewerType = 1;
	input.skipKey();
		this.mirrored = input.readInt() == 1;
	input.skipKey();
		this.rotation = input.readInt();
	input.skipKey();
		this.origin = input.readPoint();
	input.skipKey();
		this.flipped = input.readInt() == 1;
	input.skipKey();
		this.zoom = input.readInt();
	input.skipKey();
		this.locked = input.readInt() == 1;
    }
}
