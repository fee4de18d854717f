package ucs4;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for the host's "ucs4" charset: Android's ICU knows the name, the JVM under Robolectric
 * does not. It answers that name with UTF-32 big-endian.
 */
public class Ucs4CharsetProvider extends CharsetProvider {
	@Override
	public Charset charsetForName(String name) {
		return "ucs4".equalsIgnoreCase(name) ? Charset.forName("UTF-32BE") : null;
	}

	@Override
	public Iterator<Charset> charsets() {
		return Collections.<Charset>emptyIterator();
	}
}
