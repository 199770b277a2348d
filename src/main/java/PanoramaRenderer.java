/**
 * Projects a cylindrical panorama onto the flat view.
 * <p>
 * The picture is padded to a full circle with the horizon on its middle
 * row; yaw 0 looks at its middle column, tilt 0 at the horizon.
 *
 */
class PanoramaRenderer {

    /**
     * Yaw, tilt and field of view as the last render call drew them, after clamping and wrapping.
     */
    double yaw;
    double tilt;
    double currentFieldOfView; // horizontal
    double minFieldOfView;
    double maxFieldOfView;

    private double horizontalAngle;
    private double verticalAngle;
    private double verticalOffset;
    private double yawLimit;

    /**
     * Row-major: view pixel (x, y) is at x + y * viewWidth.
     */
    int [] viewPixels;
    private int viewHeight;
    private int viewWidth;
    private byte [] viewMask;

    private int [][] pixels;
    private int imageHeight;
    private int imageWidth;
    private byte [][] maskLayers;
    private int [] maskColors;

    private int quality = 2;
    private boolean redraw;

    PanoramaRenderer(double horizontalAngle, double verticalAngle, double verticalOffset,
		     double yawLimit, double minFieldOfView, double maxFieldOfView,
		     int [] viewPixels, int viewHeight, int viewWidth, byte [] viewMask,
		     int [][] pixels, int imageHeight, int imageWidth,
		     byte [][] maskLayers, int [] maskColors) {
	this.horizontalAngle = horizontalAngle;
	this.verticalAngle = verticalAngle;
	this.verticalOffset = verticalOffset;
	this.yawLimit = yawLimit;
	this.minFieldOfView = minFieldOfView;
	this.maxFieldOfView = maxFieldOfView;
	this.viewPixels = viewPixels;
	this.viewHeight = viewHeight;
	this.viewWidth = viewWidth;
	this.viewMask = viewMask;
	this.pixels = pixels;
	this.imageHeight = imageHeight;
	this.imageWidth = imageWidth;
	this.maskLayers = maskLayers;
	this.maskColors = maskColors;
    }

    // 1 nearest pixel, 2 bilinear
    //
    void setQuality(int quality) {
	// Only a real change marks a redraw; needsRedraw clears the flag as it reads it.
	if (quality != this.quality)
	    redraw = true;
	this.quality = quality;
    }

    boolean needsRedraw() {
	boolean r = redraw;
	redraw = false;
	return r;
    }

    void dispose() {
	viewPixels = null;
	viewMask = null;
	pixels = null;
	maskLayers = null;
	maskColors = null;
    }

    /**
     * Draws the view.
     *
     * @return 2 when the yaw was held at an edge of the panorama, else 0.
     */
    int render(double yaw, double tilt, double fieldOfView, boolean showHotspots) {
	int flags = 0;
	// The picture is padded to verticalAngle plus twice the offset: 180 rows over 90 degrees at
	// offset 0 give 2 rows per degree.
	double rowsPerDegree = imageHeight / (verticalAngle + 2 * Math.abs(verticalOffset));
	double columnsPerDegree = imageWidth / 360.0;

	// the widest view whose height still fits the picture
	double widest = 2 * Math.toDegrees(Math.atan(Math.toRadians(verticalAngle / 2)
						     * viewWidth / viewHeight));
	fieldOfView = Math.max(minFieldOfView, Math.min(maxFieldOfView, fieldOfView));
	// Staying below 180 keeps tan(fieldOfView / 2) finite; a 200 by 100 view of a 90-degree
	// picture allows about 115 degrees.
	fieldOfView = Math.min(fieldOfView, Math.min(widest, Math.min(horizontalAngle, 179)));

	// Focal length in view pixels: 200 wide at 60 degrees gives 100 / tan 30° ≈ 173.
	double focal = (viewWidth / 2.0) / Math.tan(Math.toRadians(fieldOfView / 2));
	double halfHeight = Math.toDegrees(viewHeight / 2.0 / focal);
	// Keeps the centre column inside the picture: halfHeight is about 16.5 degrees there, so a
	// 90-degree picture allows tilt within ±28.5.
	tilt = Math.min(tilt, verticalOffset + verticalAngle / 2 - halfHeight);
	tilt = Math.max(tilt, verticalOffset - verticalAngle / 2 + halfHeight);

	// A partial panorama holds the view edge at yawLimit and returns flag 2; a full circle wraps
	// yaw into [-180, 180), so 190 becomes -170.
	if (horizontalAngle < 360) {
	    double limit = yawLimit - fieldOfView / 2;
	    if (Math.abs(yaw) > limit) {
		yaw = yaw > 0? limit:-limit;
		flags = 2;
	    }
	} else
	    yaw -= 360 * Math.floor((yaw + 180) / 360);

	this.yaw = yaw;
	this.tilt = tilt;
	currentFieldOfView = fieldOfView;

	double middleRow = imageHeight / 2.0 - tilt * rowsPerDegree;

	for (int x = 0; x < viewWidth; x++) {
	    double dx = x + 0.5 - viewWidth / 2.0;
	    double u = imageWidth / 2.0 +
		(yaw + Math.toDegrees(Math.atan(dx / focal))) * columnsPerDegree;
	    // Picture rows per view row in this column, shrinking away from the centre as the
	    // cylindrical projection needs.
	    double scale = Math.toDegrees(1 / Math.hypot(focal, dx)) * rowsPerDegree;
	    int column = wrap((int) Math.floor(u));
	    // Weights count from pixel centres; c0 and c1 wrap so the seam blends the last column with
	    // column 0.
	    double fu = u - 0.5 - Math.floor(u - 0.5);
	    int c0 = wrap((int) Math.floor(u - 0.5)), c1 = wrap(c0 + 1);

	    for (int y = 0, i = x; y < viewHeight; y++, i += viewWidth) {
		double v = middleRow + (y + 0.5 - viewHeight / 2.0) * scale;
		int row = clampRow((int) Math.floor(v));

		if (quality == 1)
		    viewPixels[i] = pixels[row][column] | 0xff000000;
		else {
		    double fv = v - 0.5 - Math.floor(v - 0.5);
		    int r0 = clampRow((int) Math.floor(v - 0.5)), r1 = clampRow(r0 + 1);
		    viewPixels[i] = mix(mix(pixels[r0][c0], pixels[r0][c1], fu),
					mix(pixels[r1][c0], pixels[r1][c1], fu), fv);
		}

		if (viewMask != null) {
		    // The mask uses the nearest pixel even in bilinear mode, so hotspot numbers never
		    // blend.
		    byte s = maskLayers[row][column];
		    viewMask[i] = s;
		    if (showHotspots && (s & 0x80) != 0) {
			// The high bit marks a hotspot and the low seven bits give its 1-based number; the
			// colour's top byte is the blend weight.
			int color = maskColors[(s & 0x7f) - 1];
			viewPixels[i] = mix(viewPixels[i], color, (color >>> 24) / 255.0);
		    }
		}
	    }
	}
	return flags;
    }

    private int wrap(int column) {
	// % keeps the sign, so adding imageWidth again maps -1 to imageWidth - 1.
	return ((column % imageWidth) + imageWidth) % imageWidth;
    }

    private int clampRow(int row) {
	return Math.max(0, Math.min(imageHeight - 1, row));
    }

    // the colour t of the way from p to q, opaque
    //
    private static int mix(int p, int q, double t) {
	int result = 0xff000000;
	for (int shift = 0; shift < 24; shift += 8)
	    result |= (int) (((p >> shift) & 255) * (1 - t) + ((q >> shift) & 255) * t + 0.5) << shift;
	return result;
    }
}
