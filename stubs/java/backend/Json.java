// Stand-in for the app's backend server (one part of it; BackendServer is the server): writes the JSON answers.
// org.json is part of Android only, so this small writer turns String / Map / List values into JSON text. Every
// character outside ASCII is written as a \\uXXXX escape, so the body reads the same whatever charset the reader
// decodes it with (the app reads answers with new String(bytes), i.e. the platform charset).
package backend;

import java.util.List;
import java.util.Map;

final class Json {

	private Json() {
	}

	/** JSON text of a String, a Map with String keys, a List, or null. */
	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		append(out, value);
		return out.toString();
	}

	private static void append(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) out.append(',');
				first = false;
				quote(out, String.valueOf(e.getKey()));
				out.append(':');
				append(out, e.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) out.append(',');
				first = false;
				append(out, item);
			}
			out.append(']');
		} else {
			quote(out, value.toString());
		}
	}

	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				case '\b': out.append("\\b"); break;
				case '\f': out.append("\\f"); break;
				default:
					if (c < 0x20 || c > 0x7e) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}
}
