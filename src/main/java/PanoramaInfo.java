import java.io.IOException;

/**
 * The details of a panorama picture.
 *
 */
class PanoramaInfo {

    public int contentType;
    public String file;
    public int width;
    public int height;
    public int horizontalAngle;
    public int verticalAngle;
    public int verticalOffset;

    /**
     * The constructor of the PanoramaInfo.
     *
     * @param input The ConfigInput where these details originate from.
     */
    PanoramaInfo(ConfigInput input) throws IOException {
	input.skipKey();
		file = input.readString();
	input.skipKey();
		width = input.readInt();
	input.skipKey();
		height = input.readInt();
	input.skipKey();
		horizontalAngle = input.readInt();
	input.skipKey();
		verticalAngle = input.readInt();
	input.skipKey();
		verticalOffset = input.readInt();
    }
}
