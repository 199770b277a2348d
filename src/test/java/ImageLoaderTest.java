/*
 * Checks that ImageLoader returns null for a readable picture that was not prepared for the
 * licence, and throws IOException for a missing file.
 */
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // a plain picture, not prepared for any build
    static void writePicture(File file, int width, int height, byte [] trailer) throws IOException {
	BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	// Red grows with x and green with y while blue stays 255, so a shown pixel tells which picture
	// column and row it came from.
	for (int y = 0; y < height; y++)
	    for (int x = 0; x < width; x++)
		picture.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 255);
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ImageIO.write(picture, "png", bytes);
	// The trailer goes after the PNG data, where DataReader.readChecksum reads four bytes.
	bytes.write(trailer);
	Files.write(file.toPath(), bytes.toByteArray());
    }

    @Test
    public void refusesPlainPicture() throws IOException {
	File file = folder.newFile("plain.png");
	writePicture(file, 64, 32, new byte[] {1, 2, 3, 4});
	ImageLoader loader = new ImageLoader();
	loader.init(null, PanoramaApplet.LICENCE);
	assertNull(loader.loadImage(file.toURI().toURL()));
    }

    @Test(expected = IOException.class)
    public void missingPictureIsAnError() throws IOException {
	ImageLoader loader = new ImageLoader();
	loader.init(null, PanoramaApplet.LICENCE);
	// The file is never created, so opening it fails.
	loader.loadImage(new File(folder.getRoot(), "missing.png").toURI().toURL());
    }
}
