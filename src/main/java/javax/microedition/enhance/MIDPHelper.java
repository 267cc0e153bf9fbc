package javax.microedition.enhance;

import java.io.InputStream;

/**
 * Opens the application's resources.
 */
public final class MIDPHelper {
	private MIDPHelper() {
	}

	/**
	 * Opens the named resource, with or without a leading '/', or returns null when there is none.
	 * The class is ignored: callers pass String.class, whose loader holds no application resources.
	 */
	public static InputStream getResourceAsStream(Class<?> c, String name) {
		// A name without a leading '/' would be looked up relative to this class's package; the
		// '/' makes it absolute.
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		return MIDPHelper.class.getResourceAsStream(name);
	}
}
