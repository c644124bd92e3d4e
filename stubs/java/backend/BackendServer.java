// Stand-in for the app's backend server (R.string.websitedomain + R.string.apilink), which can't be had: a small
// HTTP server written from the app's callers. It listens on the stubs.Settings host/port (backend.host,
// backend.port) and keeps its users and their data in memory.
//   POST /api            form fields (multipart/form-data or urlencoded), the action picked by cmd: see Commands.
//                        Answers are JSON; failures are an HTTP status with {"status":"error","message":...}:
//                        400 missing/unknown cmd, missing or bad field; 404 unknown user; 409 email taken.
//   GET  /storage/<path> a file under the folder storage.dir (the Firebase Storage replacement writes its objects
//                        there; its download URLs point here).
//   GET  /photos/<name>  a relative photo name (R.string.photos_url + name): a file under <storage.dir>/photos/.
//   Anything else        404 with the same JSON error body.
// Admins (fetchUserInfo's isAdmin) are the emails of the setting backend.admins. Tests call ensureStarted() and
// reset(); main() runs it on its own.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import stubs.Settings;

public final class BackendServer {

	/** The JVM-wide handle of the running instance. Test runners such as Robolectric may load this class more than
	 * once (one copy per class loader), each with its own static fields; the platform MBean server is shared by all,
	 * so the copy that started the server registers its reset there and the other copies reach it through it. */
	public interface Control {
		void reset();
	}

	private static final int MAX_BODY = 16 * 1024 * 1024;

	private static final Object LOCK = new Object();
	private static HttpServer server;
	private static boolean warned;
	private static final Commands commands = new Commands();

	private BackendServer() {
	}

	/**
	 * Starts the server unless it is already listening: started here, by another copy of this class in this JVM
	 * (then it waits until that one listens), or by another process on the same port (then reset() cannot reach
	 * that one's data, and a warning says so).
	 */
	public static void ensureStarted() {
		synchronized (LOCK) {
			if (server != null) return;
			String host = Settings.get("backend.host");
			int port = Integer.parseInt(Settings.get("backend.port").trim());
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = controlName(port);
			try {
				mbs.registerMBean(new StandardMBean((Control) commands::reset, Control.class), name);
			} catch (InstanceAlreadyExistsException e) {
				waitUntilListening(host, port);
				return;
			} catch (JMException e) {
				throw new IllegalStateException(e);
			}
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 50);
				s.createContext("/", BackendServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				server = s;
			} catch (IOException e) {
				unregister(mbs, name);
				if (e instanceof BindException && isListening(host, port)) {
					if (!warned) {
						warned = true;
						System.err.println("BackendServer: " + host + ":" + port + " is served by another process;"
								+ " reset() cannot forget that one's data");
					}
					return;
				}
				throw new IllegalStateException("Cannot start the backend replacement on " + host + ":" + port, e);
			}
		}
	}

	/** Forgets all users and their data. */
	public static void reset() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = controlName(Integer.parseInt(Settings.get("backend.port").trim()));
		if (mbs.isRegistered(name)) {
			try {
				mbs.invoke(name, "reset", null, null);
			} catch (JMException e) {
				throw new IllegalStateException(e);
			}
		} else {
			commands.reset();
		}
	}

	/** Runs the server on its own until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("Backend replacement on " + Settings.backendUrl() + " (api: POST " + Settings.backendUrl()
				+ "api, files from " + storageRoot() + ")");
		new CountDownLatch(1).await();
	}

	private static ObjectName controlName(int port) {
		try {
			return new ObjectName("backend:type=BackendServer,port=" + port);
		} catch (JMException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void unregister(MBeanServer mbs, ObjectName name) {
		try {
			mbs.unregisterMBean(name);
		} catch (JMException ignored) {
			// already gone
		}
	}

	private static boolean isListening(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void waitUntilListening(String host, int port) {
		long end = System.currentTimeMillis() + 10_000;
		while (!isListening(host, port)) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("Backend replacement did not start");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- HTTP -----------------------------------------------------------------------------------------------------

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.equals("/api") || path.equals("/api/")) {
				if (!method.equals("POST")) throw new ApiError(405, "Use POST");
				byte[] body = readBody(exchange);
				Map<String, String> form = Forms.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				sendJson(exchange, 200, commands.handle(form));
			} else if (path.startsWith("/storage/")) {
				sendFile(exchange, method, storageRoot(), path.substring("/storage/".length()));
			} else if (path.startsWith("/photos/")) {
				sendFile(exchange, method, storageRoot().resolve("photos"), path.substring("/photos/".length()));
			} else {
				throw new ApiError(404, "Not found: " + path);
			}
		} catch (ApiError e) {
			sendError(exchange, e.httpStatus, e.getMessage());
		} catch (RuntimeException e) {
			sendError(exchange, 500, "Server error: " + e);
		} finally {
			exchange.close();
		}
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			byte[] body = in.readNBytes(MAX_BODY + 1);
			if (body.length > MAX_BODY) throw new ApiError(413, "Request body too large");
			return body;
		}
	}

	private static Path storageRoot() {
		String dir = Settings.get("storage.dir");
		if (dir == null || dir.trim().isEmpty()) throw new IllegalStateException("Setting storage.dir is not set");
		return Paths.get(dir.trim()).toAbsolutePath().normalize();
	}

	private static void sendFile(HttpExchange exchange, String method, Path root, String relative) throws IOException {
		if (!method.equals("GET") && !method.equals("HEAD")) throw new ApiError(405, "Use GET");
		Path file = root.resolve(relative).normalize();
		if (relative.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
			throw new ApiError(404, "No such file: " + relative);
		}
		byte[] data = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", contentType(file, data));
		if (method.equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** From the file name's extension, else sniffed from the first bytes, else application/octet-stream. */
	private static String contentType(Path file, byte[] data) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
		if (type == null) {
			try (InputStream in = new BufferedInputStream(new java.io.ByteArrayInputStream(data))) {
				type = URLConnection.guessContentTypeFromStream(in);
			}
		}
		if (type == null && data.length >= 12 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
				&& new String(data, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP")) {
			type = "image/webp";
		}
		return type == null ? "application/octet-stream" : type;
	}

	private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("status", "error");
		body.put("message", message);
		sendJson(exchange, status, body);
	}

	private static void sendJson(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
