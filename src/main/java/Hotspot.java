import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * An area of the picture that opens a link when it is clicked.
 *
 */
class Hotspot {

    public Rectangle bounds;
    public int shape;      // 0 filled rectangle, 1 rings
    public Color color;
    public int alpha;
    public int ringPercent;
    public String link;

    /**
     * The constructor of the Hotspot.
     *
     * @param input The ConfigInput where this hotspot originates from.
     */
    Hotspot(ConfigInput input) throws IOException {
	input.skipKey();
	bounds = new Rectangle(input.readInt(), input.readInt(),
			       input.readInt(), input.readInt());
	shape = input.readInt();
	color = new Color(input.readInt());
	alpha = input.readInt();
	ringPercent = input.readInt();
	link = input.readString();
    }
}
