import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The header class for the layer viewer.
 * <p>
 * This class does nothing more than read layer details.
 *
 */
class LayerHeader extends PanoramaInfo {

    public String [] layerNames;
    
    private int layerCount;
    private int layerMode;
    private int layerFlag;
    private boolean hasLayers;

    public int blendMode; 

    public int layerIndex;

    public int layerWidth;
    

    /**
     * The constructor of the LayerHeader.
     *
     * @param input The ConfigInput where this header originates from.
     */
    public LayerHeader(ConfigInput input) throws IOException {
        super(input);
	contentType = 16384;

	input.skipKey();
		hasLayers = input.readInt() != 0;
	input.skipKey();
		layerFlag = input.readInt();
	input.skipKey();
		layerMode = input.readInt();
	input.skipKey();
		layerCount = input.readInt();
	input.skipKey();
		layerWidth = input.readInt();
	input.skipKey();
        int nameCount = input.readInt();
	if (nameCount < 0)
		throw new IOException("Invalid layer name count: " + nameCount);

	List<String> names = new ArrayList<String>();
	for(int j = 0; j < nameCount; j++)
		names.add(input.readString());
	layerNames = names.toArray(new String[names.size()]);

	if(hasLayers && layerFlag == 0)
	{
	    blendMode = 0;
	    layerIndex = layerMode;
        } else if(hasLayers && layerFlag == 1) {
	    blendMode = 1;
	    layerIndex = layerMode;
	} else {
	    blendMode = 2;
	    layerIndex = layerCount;
	}
    }
}
