/*
 * STAND-IN for the DPS pen server, which is not available. A small JDK-only HTTP server on
 * loopback (127.0.0.1) that answers what the pen client sends:
 *
 *   POST /DPS/module/logistic/upload          (server_url)      multipart upload of one PGC file
 *   POST /DPS/module/logistic/gps/authenticate (server_url_blank + path) GPS user check
 *   POST /DPS/module/logistic/gps/position    (server_url_gps)  one GPS position of a GPS user
 *
 * Start:  java stubs/penserver/PenServerStub.java [PORT [DATA_DIR [USERS_FILE]]]
 *         (defaults 8085, penserver-data, stubs/penserver/users.txt)
 * Tests:  new PenServerStub(dataDir, usersFile).start(0), getPort(), getPositions(user), stop().
 */
package stubs.penserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PenServerStub {

	public static final String UPLOAD_PATH = "/DPS/module/logistic/upload";
	public static final String AUTHENTICATE_PATH = "/DPS/module/logistic/gps/authenticate";
	public static final String POSITION_PATH = "/DPS/module/logistic/gps/position";

	private final File dataDir;
	private final File usersFile;
	private final Map<String, List<Map<String, String>>> positions = new ConcurrentHashMap<>();
	private HttpServer server;

	/**
	 * @param dataDir   folder for the uploaded PGC files and the per user position files
	 * @param usersFile lines "name;password-or-its-sha512;ROLE;interval" (ROLE ADMIN, USER, or
	 *                  anything else for a user without GPS); '#' starts a comment line
	 */
	public PenServerStub(File dataDir, File usersFile) {
		this.dataDir = dataDir;
		this.usersFile = usersFile;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		File dataDir = new File(args.length > 1 ? args[1] : "penserver-data");
		File users = new File(args.length > 2 ? args[2] : "stubs/penserver/users.txt");
		PenServerStub stub = new PenServerStub(dataDir, users).start(port);
		System.out.println("Pen server stand-in on http://127.0.0.1:" + stub.getPort() + ", data in "
				+ dataDir.getAbsolutePath() + ", users from " + users.getAbsolutePath());
	}

	/** Starts listening on 127.0.0.1; port 0 takes any free port. */
	public PenServerStub start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(UPLOAD_PATH, post(this::upload));
		server.createContext(AUTHENTICATE_PATH, post(this::authenticate));
		server.createContext(POSITION_PATH, post(this::position));
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The positions received for the (decoded) user name, oldest first. */
	public List<Map<String, String>> getPositions(String user) {
		List<Map<String, String>> list = positions.get(user);
		if (list == null) {
			return Collections.emptyList();
		}
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	private interface Answer {
		String answer(HttpExchange exchange, byte[] body) throws IOException;
	}

	/** Every answer of the server is HTTP 200 with a text body, as the client reads the body. */
	private static HttpHandler post(Answer answer) {
		return exchange -> {
			try {
				byte[] body = exchange.getRequestBody().readAllBytes();
				int status = 200;
				String reply;
				if (!"POST".equals(exchange.getRequestMethod())) {
					status = 405;
					reply = "Only POST is accepted";
				} else {
					try {
						reply = answer.answer(exchange, body);
					} catch (IOException | RuntimeException e) {
						status = 500; // e.g. no user file
						reply = e.toString();
					}
				}
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(status, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			} finally {
				exchange.close();
			}
		};
	}

	// ---------------------------------------------------------------- upload

	private String upload(HttpExchange exchange, byte[] body) {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = null;
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.toLowerCase().startsWith("boundary=")) {
					boundary = param.substring(9).replace("\"", "");
				}
			}
		}
		if (boundary == null || boundary.isEmpty()) {
			return failure("PERMANENT", "The upload is no multipart/form-data body with a boundary ("
					+ contentType + ")", "");
		}
		Part pgc = null;
		for (Part part : parts(body, boundary)) {
			if ("pgc".equals(part.name)) {
				pgc = part;
				break;
			}
		}
		if (pgc == null) {
			return failure("PERMANENT", "The upload has no part pgc", "");
		}
		// only the last path element of the name is used
		String fileName = pgc.fileName == null ? "" : pgc.fileName.replaceAll(".*[/\\\\]", "");
		if (!fileName.toLowerCase().endsWith(".pgc") || fileName.equals(".pgc")) {
			return failure("PERMANENT", "The file name '" + fileName + "' is no .pgc file name", "");
		}
		if (pgc.data.length == 0) {
			return failure("PERMANENT", "The file " + fileName + " has no data", "");
		}
		try {
			Files.createDirectories(dataDir.toPath());
			Files.write(new File(dataDir, fileName).toPath(), pgc.data);
		} catch (IOException | RuntimeException e) {
			return failure("TEMPORARY", "The file " + fileName + " cannot be stored now: " + e, e.toString());
		}
		System.out.println("Stored " + fileName + " (" + pgc.data.length + " bytes)");
		return "<DPSServerResponse successful=\"true\"/>";
	}

	private static String failure(String severity, String message, String stacktrace) {
		System.out.println(severity + ": " + message);
		return "<DPSServerResponse successful=\"false\"><error severity=\"" + severity + "\"><stacktrace>"
				+ xml(stacktrace) + "</stacktrace></error><message>" + xml(message)
				+ "</message></DPSServerResponse>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static final class Part {
		String name;
		String fileName;
		byte[] data;
	}

	/** Splits a multipart body at "--boundary"; each part is headers, empty line, data. */
	private static List<Part> parts(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<>();
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		while (pos >= 0) {
			pos += first.length;
			if (startsWith(body, pos, "--")) {
				break; // closing delimiter
			}
			if (startsWith(body, pos, "\r\n")) {
				pos += 2;
			}
			int end = indexOf(body, next, pos);
			if (end < 0) {
				break; // no closing delimiter: the part is incomplete
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headerEnd >= 0 && headerEnd < end) {
				Part part = new Part();
				String headers = new String(body, pos, headerEnd - pos, StandardCharsets.ISO_8859_1);
				for (String header : headers.split("\r\n")) {
					if (header.toLowerCase().startsWith("content-disposition:")) {
						part.name = attribute(header, "name");
						part.fileName = attribute(header, "filename");
					}
				}
				part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
				parts.add(part);
			}
			pos = end + 2; // at the next "--boundary"
		}
		return parts;
	}

	private static String attribute(String header, String key) {
		for (String item : header.split(";")) {
			item = item.trim();
			if (item.startsWith(key + "=")) {
				return item.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static boolean startsWith(byte[] data, int pos, String text) {
		return indexOf(data, text.getBytes(StandardCharsets.ISO_8859_1), pos) == pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- GPS

	/** One line of the user file. */
	private static final class User {
		String name;
		String passwordSha512;
		String role;
		String interval;
	}

	/** Decodes the Base64 user, finds it and checks the SHA-512 password; null when all is well. */
	private String checkUser(Map<String, String> form, User[] found) throws IOException {
		String name = decodeBase64(form.get("user"));
		if (name == null || name.isEmpty()) {
			return "No user";
		}
		User user = readUsers().get(name);
		if (user == null) {
			return "No user " + name;
		}
		String password = form.get("password");
		if (password == null || !password.equalsIgnoreCase(user.passwordSha512)) {
			return "The given password is invalid";
		}
		found[0] = user;
		if (!user.role.equals("ADMIN") && !user.role.equals("USER")) {
			return "Logistic GPS is not available for the user " + name + ".";
		}
		return null;
	}

	private String authenticate(HttpExchange exchange, byte[] body) throws IOException {
		User[] user = new User[1];
		String error = checkUser(form(body), user);
		if (error != null) {
			System.out.println("Authenticate: " + error);
			return "Error:" + error;
		}
		System.out.println("Authenticate: " + user[0].name + " is " + user[0].role);
		return user[0].role.equals("ADMIN") ? "ADMIN" : "USER(" + user[0].interval + ")";
	}

	private String position(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> form = form(body);
		User[] user = new User[1];
		String error = checkUser(form, user);
		if (error != null) {
			System.out.println("Position refused: " + error);
			return "<!-- ERROR --><DPSServerResponse successful=\"false\"><message>" + xml(error)
					+ "</message></DPSServerResponse>";
		}
		Map<String, String> position = new TreeMap<>(form);
		position.remove("password");
		position.put("user", user[0].name);
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> entry : position.entrySet()) {
			line.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
		}
		line.append('\n');
		Files.createDirectories(dataDir.toPath());
		Files.write(new File(dataDir, "gps-" + user[0].name.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt").toPath(),
				line.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		List<Map<String, String>> list = positions.computeIfAbsent(user[0].name,
				key -> Collections.synchronizedList(new ArrayList<>()));
		list.add(position);
		System.out.print("Position: " + line);
		return "<DPSServerResponse successful=\"true\"/>";
	}

	private Map<String, User> readUsers() throws IOException {
		Map<String, User> users = new LinkedHashMap<>();
		for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = (line + ";;;").split(";", -1);
			User user = new User();
			user.name = fields[0].trim();
			String password = fields[1].trim();
			user.passwordSha512 = password.matches("[0-9a-fA-F]{128}") ? password : sha512(password);
			user.role = fields[2].trim().toUpperCase();
			user.interval = fields[3].trim();
			users.put(user.name, user);
		}
		return users;
	}

	/** Reads "key=value&key=value&" with URL encoded values. */
	private static Map<String, String> form(byte[] body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String decodeBase64(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String sha512(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
