/*
 * Checks that LayerHeader reads a configuration through ConfigInput: the picture section, the
 * layer fields that pick blendMode and layerIndex, a quoted name with a space, and the values it
 * must refuse.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class ConfigInputTest {

    static ConfigInput input(String text) {
	return new ConfigInput(new ByteArrayInputStream(text.getBytes()));
    }

    static LayerHeader layers(String hasFlagMode, int names) throws IOException {
	// Width is written as 0x40 to check hexadecimal numbers, and the trailing # text is a comment.
	return new LayerHeader(input("# picture\nfile a.png width 0x40 height 32 horizontalAngle 360"
	    + " verticalAngle 90 verticalOffset 0\n" + hasFlagMode
	    + " layerCount 5 layerWidth 64 names " + names + " one \"two words\" # end"));
    }

    @Test
    public void layerHeaderBlendModes() throws IOException {
	LayerHeader header = layers("hasLayers 1 layerFlag 0 layerMode 3", 2);
	assertEquals(64, header.width);
	assertEquals(16384, header.contentType);
	assertArrayEquals(new String[] {"one", "two words"}, header.layerNames);
	assertEquals(0, header.blendMode);
	assertEquals(3, header.layerIndex);

	header = layers("hasLayers 1 layerFlag 1 layerMode 3", 0);
	assertEquals(1, header.blendMode);
	assertEquals(3, header.layerIndex);

	// With hasLayers 0, layerIndex is expected to equal layerCount rather than layerMode.
	header = layers("hasLayers 0 layerFlag 1 layerMode 3", 0);
	assertEquals(2, header.blendMode);
	assertEquals(5, header.layerIndex);
    }

    @Test
    public void refusedValues() {
	// A negative name count, a number with a suffix and a value cut off at the end of the input
	// must each throw IOException.
	String [] texts = {
	    "file a.png width 64 height 32 horizontalAngle 360 verticalAngle 90 verticalOffset 0"
		+ " hasLayers 1 layerFlag 0 layerMode 0 layerCount 1 layerWidth 1 names -1",
	    "file a.png width 64px",
	    "file a.png width"};
	for (String text : texts)
	    try {
		new LayerHeader(input(text));
		fail(text);
	    } catch (IOException e) {
	    }
    }
}
