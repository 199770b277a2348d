import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * Reads the values of a configuration file.
 * <p>
 * Tokens are separated by white space, <code>#</code> starts a comment
 * and <code>"..."</code> quotes a string with spaces.
 *
 */
class ConfigInput {

    private StreamTokenizer tokens;

    /**
     * The constructor of the ConfigInput.
     *
     * @param input The stream of the configuration file.
     */
    ConfigInput(InputStream input) {
	tokens = new StreamTokenizer(new BufferedReader(new InputStreamReader(input)));
	tokens.resetSyntax();
	tokens.wordChars(' ' + 1, 255);
	tokens.whitespaceChars(0, ' ');
	tokens.commentChar('#');
	tokens.quoteChar('"');
    }

    // Reads and drops the key of the next value
    //
    void skipKey() throws IOException {
	readString();
    }

    String readString() throws IOException {
	if (tokens.nextToken() == StreamTokenizer.TT_EOF)
	    throw new IOException("Missing value at line " + tokens.lineno());
	return tokens.sval;
    }

    int readInt() throws IOException {
	String token = readString();
	try {
	    return Integer.decode(token).intValue();
	} catch (NumberFormatException e) {
	    throw new IOException("Bad number " + token + " at line " + tokens.lineno());
	}
    }

    Point readPoint() throws IOException {
	return new Point(readInt(), readInt());
    }
}
