// Stand-in for the app's back end, which can't be had here: a plain JDK HTTP server on loopback
// answering the paths the app calls from a small in-memory data set (data.json and data/*.json beside
// this file, one data file an area) and from the request. Each area's paths are in its own *Endpoints class.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

	/** The port of the app's server_address setting. */
	public static final int PORT = 8090;

	/** One endpoint: form parameters in, the reply's envelope out. */
	public interface Endpoint {
		JsonObject answer(Map<String, String> params) throws Reply;
	}

	/** Thrown by an endpoint to answer result:false with a message. */
	public static class Reply extends Exception {
		final int errorCode;

		public Reply(String message) {
			this(0, message);
		}

		public Reply(int errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}
	}

	public final JsonObject data;
	final Map<String, Endpoint> endpoints = new HashMap<>();
	/** The A/B condition queries answered. */
	public final java.util.concurrent.atomic.AtomicInteger conditionQueries = new java.util.concurrent.atomic.AtomicInteger();
	/** The A/B goals reported, in order. */
	public final List<Map<String, String>> goals = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	/** The data files of the areas, merged into one data set by their top-level keys. */
	static final String[] DATA_FILES = {"data.json", "data/account.json", "data/catalogue.json", "data/prices.json",
			"data/mycar.json", "data/bargain.json", "data/discuss.json", "data/special.json", "data/more.json"};

	/** access_token -> the user row a login handed it to (anonymous users too). */
	public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

	public StandInServer() {
		data = new JsonObject();
		for (String file : DATA_FILES) {
			try (InputStream in = StandInServer.class.getResourceAsStream(file)) {
				if (in == null) {
					continue;
				}
				for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
						new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
					data.add(e.getKey(), e.getValue());
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		abEndpoints();
		AccountEndpoints.register(this);
		CatalogueEndpoints.register(this);
		PricesEndpoints.register(this);
		MycarEndpoints.register(this);
		BargainEndpoints.register(this);
		DiscussEndpoints.register(this);
		SpecialEndpoints.register(this);
		MoreEndpoints.register(this);
	}

	/** The last SMS code the stand-in "sent" to the phone (it prints it on the console), or null. */
	public String smsCode(String phone) {
		return AccountEndpoints.codes.get(phone);
	}

	/** The user of the request's access_token, or result:false with the code the app takes for "log in again". */
	public JsonObject user(Map<String, String> params) throws Reply {
		JsonObject user = sessions.get(params.get("access_token"));
		if (user == null) {
			throw new Reply(2012, "登录已过期，请重新登录");
		}
		return user;
	}

	/** Registers one path, as GlobalVariable names it (e.g. "/bid_launch"). */
	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The list of the data set under that key (e.g. "brands"). */
	public JsonArray list(String key) {
		return data.getAsJsonArray(key);
	}

	/** The row of list `key` whose field `field` equals value, or null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : list(key)) {
			JsonElement f = e.getAsJsonObject().get(field);
			if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The picture for every /img/ URL of the data: a 64×48 PNG of one grey, made here (no picture files are kept). */
	static final byte[] PICTURE = picture();

	static byte[] picture() {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0xB0B0B0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The car-database update package of the version reply: a zip of the car database the app ships, made here. */
	static final byte[] DB_UPDATE = dbUpdate();

	static byte[] dbUpdate() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.putNextEntry(new java.util.zip.ZipEntry("autodata.db"));
			zip.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/autodata.db")));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] file = path.startsWith("/img/") ? PICTURE : path.equals("/download/car_db_update.zip") ? DB_UPDATE : null;
		if (file != null) {
			readAll(exchange.getRequestBody());
			exchange.getResponseHeaders().set("Content-Type", file == PICTURE ? "image/png" : "application/zip");
			exchange.sendResponseHeaders(200, file.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(file);
			}
			return;
		}
		Endpoint endpoint = endpoints.get(path);
		JsonObject reply;
		int status = 200;
		if (endpoint == null) {
			status = 404;
			reply = failure(0, "no such path: " + path);
		} else {
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data")) {
				params.putAll(parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)));
			} else {
				params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			// the app's version, as GsonRequest's accept header names it (application/vnd.nordedor.v<version>+json)
			String accept = exchange.getRequestHeaders().getFirst("accept");
			if (accept != null && accept.contains(".v")) {
				params.put("app_version", accept.substring(accept.indexOf(".v") + 2).replace("+json", ""));
			}
			try {
				reply = endpoint.answer(params);
				reply.addProperty("result", true);
			} catch (Reply r) {
				reply = failure(r.errorCode, r.getMessage());
			}
		}
		System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " -> " + status);
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static JsonObject failure(int errorCode, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.addProperty("error_code", errorCode);
		o.addProperty("message", message);
		return o;
	}

	/** The value of a required parameter, or result:false naming it. */
	public static String required(Map<String, String> params, String name) throws Reply {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new Reply("缺少参数 " + name);
		}
		return value;
	}

	public static JsonObject withData(JsonElement payload) {
		JsonObject o = new JsonObject();
		o.add("data", payload);
		return o;
	}

	// A/B conditions: the values a device gets, and the goals it reports
	void abEndpoints() {
		endpoints.put("/topdeals/ab/get-condition", params -> {
			required(params, "access_token");
			String device = params.get("device_name");
			if (device == null || device.isEmpty()) {
				device = "device-" + Integer.toHexString(params.get("access_token").hashCode());
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("ab_conditions").entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("key", e.getKey());
				row.add("value", e.getValue());
				list.add(row);
			}
			conditionQueries.incrementAndGet();
			JsonObject payload = new JsonObject();
			payload.addProperty("device_name", device);
			payload.add("list", list);
			return withData(payload);
		});
		endpoints.put("/topdeals/ab/submit", params -> {
			required(params, "access_token");
			required(params, "goal");
			goals.add(params);
			return new JsonObject();
		});
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> params = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** The text parts of a multipart body; a file part gives its file name. */
	static Map<String, String> parseMultipart(byte[] body, String boundary) {
		Map<String, String> params = new LinkedHashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			int file = part.indexOf("filename=\"");
			String value = file >= 0 && file < head
					? part.substring(file + 10, part.indexOf('"', file + 10))
					: new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

}
