// Settings shared by the stand-ins in stubs/: read from stubs.properties on the class path; a system property
// of the same name overrides each one.
package stubs;

import java.io.InputStream;
import java.util.Properties;

public final class Settings {
	private static Properties props;

	private Settings() {
	}

	public static synchronized String get(String name) {
		if (props == null) {
			props = new Properties();
			try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("stubs.properties")) {
				if (in != null) props.load(in);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty(name, props.getProperty(name));
	}

	/** The backend replacement's base address, e.g. http://127.0.0.1:8765/ */
	public static String backendUrl() {
		return "http://" + get("backend.host") + ":" + get("backend.port") + "/";
	}
}
