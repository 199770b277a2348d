import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture and the checksum that trails it.
 *
 */
class DataReader extends DataInputStream {

    DataReader(InputStream input) {
	super(input);
    }

    int checksumAt(byte [] data, int offset) {
	return data[offset] & 0xff;
    }

    // The four bytes after the picture
    //
    int readChecksum() throws IOException {
	return readInt();
    }
}
