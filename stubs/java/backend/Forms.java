// Stand-in for the app's backend server (one part of it; BackendServer is the server): reads the form fields of a
// request body. The app's VolleyMultipartRequest sends multipart/form-data (boundary in the Content-Type header,
// UTF-8 values); application/x-www-form-urlencoded is accepted as well. File parts (with a filename) are skipped: no
// caller sends one.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Forms {

	private Forms() {
	}

	static Map<String, String> parse(String contentType, byte[] body) {
		String type = contentType == null ? "" : contentType.trim().toLowerCase(Locale.ROOT);
		if (type.startsWith("multipart/form-data")) {
			return multipart(boundary(contentType), body);
		}
		if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && body.length == 0)) {
			return urlEncoded(new String(body, StandardCharsets.UTF_8));
		}
		throw new ApiError(400, "Unsupported content type: " + contentType);
	}

	private static String boundary(String contentType) {
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String b = p.substring("boundary=".length()).trim();
				if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
				if (!b.isEmpty()) return b;
			}
		}
		throw new ApiError(400, "Multipart body without a boundary");
	}

	private static Map<String, String> multipart(String boundary, byte[] body) {
		Map<String, String> fields = new LinkedHashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) throw new ApiError(400, "Malformed multipart body");
		while (true) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
			pos = skipLineEnd(body, pos);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int contentStart = headerEnd + 4;
			if (headerEnd < 0) {
				headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), pos);
				contentStart = headerEnd + 2;
			}
			if (headerEnd < 0) throw new ApiError(400, "Malformed multipart body");
			String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int next = indexOf(body, delimiter, contentStart);
			if (next < 0) throw new ApiError(400, "Malformed multipart body");
			int contentEnd = next;
			if (contentEnd - 1 >= contentStart && body[contentEnd - 1] == '\n') contentEnd--;
			if (contentEnd - 1 >= contentStart && body[contentEnd - 1] == '\r') contentEnd--;
			String name = null;
			boolean isFile = false;
			for (String line : headers.split("\r?\n")) {
				if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
					name = dispositionParam(line, "name");
					isFile = dispositionParam(line, "filename") != null;
				}
			}
			if (name != null && !isFile) {
				fields.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return fields;
	}

	/** The value of name="..." (or name=value) in a Content-Disposition line, or null. */
	private static String dispositionParam(String line, String param) {
		for (String part : line.substring(line.indexOf(':') + 1).split(";")) {
			String p = part.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
				String v = p.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') pos++;
		if (pos < body.length && body[pos] == '\n') pos++;
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> urlEncoded(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				throw new ApiError(400, "Malformed form field: " + pair);
			}
		}
		return fields;
	}
}
