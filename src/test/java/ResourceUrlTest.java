/*
 * Checks how ResourceUrl resolves a name against a base and an optional folder, and when it
 * refuses one.
 */
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.URL;

import org.junit.Test;

public class ResourceUrlTest {

    @Test
    public void resolvesAddresses() throws IOException {
	URL base = new URL("http://127.0.0.1/pages/");

	// A leading slash still resolves under the base's folder, and spaces become %20.
	assertEquals("http://127.0.0.1/pages/my%20pano.cfg", new ResourceUrl(base, "/my pano.cfg").toString());
	assertEquals("http://127.0.0.1/pages/docs/a%20b.html", new ResourceUrl(base, "docs", "/a b.html").toString());
	assertEquals("http://127.0.0.1/pages/a.html", new ResourceUrl(base, null, "a.html").toString());
	// Absolute http and https names ignore the base and the folder.
	assertEquals("http://other/x%20y", new ResourceUrl(base, "docs", "http://other/x y").toString());
	assertEquals("https://other/x%20y", new ResourceUrl(base, "docs", "https://other/x y").toString());
	assertEquals("https://other/a.cfg", new ResourceUrl(base, "https://other/a.cfg").toString());
	// With a null base an absolute file URL is accepted, and its string shows the space decoded.
	assertEquals("file:/tmp/a b.png", new ResourceUrl(null, "file:/tmp/a%20b.png").toString());
    }

    @Test(expected = IOException.class)
    public void refusesRelativeAddressWithoutBase() throws IOException {
	new ResourceUrl(null, "a.png");
    }
}
