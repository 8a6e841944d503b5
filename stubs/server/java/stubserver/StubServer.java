// Stand-in for the app's backend: GyCmdService.ashx / P.ashx commands, web pages and files over plain HTTP on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
	static final String KEY = "GulVbKJyHPCD4YfLj6OYlvI7juRzJMWR";
	static final File DIR = new File("stubs/server");
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String TEXT = "text/plain; charset=utf-8";
	static boolean verbose;

	/** A handler for one CmdCode. */
	public interface Command { void run(Call c) throws Exception; }
	/** A handler for one path after the NewAPI/ or NewGyDataService/ prefix (pages, uploads). */
	public interface Route { void handle(Request r) throws Exception; }

	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final Store store = new Store(new File(DIR, "seed.json"));
	public final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	public final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer http;

	private StubServer() {
		routes.put("GyCmdService.ashx", r -> command(r, "P"));
		routes.put("P.ashx", r -> command(r, "Z"));
		SystemCommands.register(this);
		ModelCommands.register(this);
		NewsListCommands.register(this);
		SurveyCommands.register(this);
		GovernmentPages.register(this);
		ComplaintCommands.register(this);
		UserCommands.register(this);
		PushCommands.register(this);
		RecommendCommands.register(this);
		Pages.register(this);
		TaskCommands.register(this);
	}

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Stops listening; a request already being answered gets its whole reply (waits at most 1 s). */
	public void stop() {
		http.stop(1);
	}

	public static void main(String[] args) {
		verbose = true;
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + s.baseUrl());
	}

	public void log(String line) {
		log.add(line);
		if (verbose) System.out.println(line);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
		String prefix = "";
		int slash = path.indexOf('/');
		if (slash > 0 && (path.startsWith("NewAPI/") || path.startsWith("NewGyDataService/"))) {
			prefix = path.substring(0, slash + 1);
			path = path.substring(slash + 1);
		}
		Request r = new Request(ex, baseUrl() + prefix, path);
		try {
			Route route = routes.get(path);
			if (route != null) route.handle(r);
			else file(r);
		} catch (Exception e) {
			log("error " + path + ": " + e);
			r.reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Serves a stored upload (store.files), a shipped file under stubs/server/files/ or an OSS object oss/&lt;bucket&gt;/&lt;key&gt;
	 *  that the app's OSS stand-in stored on this machine (folder "oss" in the temp folder). */
	private void file(Request r) throws IOException {
		log(r.ex.getRequestMethod() + " " + r.path);
		byte[] data = store.files.get(r.path);
		File f = new File(r.path.startsWith("oss/") ? new File(System.getProperty("java.io.tmpdir")) : DIR, r.path);
		if (data == null && (r.path.startsWith("files/") || r.path.startsWith("oss/")) && !r.path.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
		if (data == null) r.reply(404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
		else r.reply(200, r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg"
				: r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : r.path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", data);
	}

	/** Decrypts the CmdEntity in form field {@code field}, runs its handler and replies with the encrypted ResultEntity. */
	private void command(Request r, String field) throws Exception {
		Cmd cmd = GSON.fromJson(decrypt(r.form().get(field)), Cmd.class);
		Call c = new Call(this, cmd, r.base);
		log("cmd " + cmd.CmdCode + " " + c.params);
		Command h = commands.get(cmd.CmdCode);
		if (h == null) {
			c.res.isError = true;
			c.res.ErrorCode = 99002;
			c.res.ResultStr = "未知命令: " + cmd.CmdCode;
		} else {
			h.run(c);
		}
		r.text(encrypt(GSON.toJson(c.res)));
	}

	/** Stores the multipart field Filedata as dir + name (name null: the sent file name without folders); returns that path. */
	String upload(Request r, String dir, String name) throws IOException {
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(r.body(), StandardCharsets.ISO_8859_1);
		int part = body.indexOf("name=\"Filedata\"");
		int start = body.indexOf("\r\n\r\n", part) + 4;
		if (name == null) {
			int at = body.indexOf("filename=\"", part) + 10;
			name = body.substring(at, body.indexOf('"', at));
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		}
		int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
		store.files.put(dir + name, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		log("upload " + dir + name);
		return dir + name;
	}

	public static String encrypt(String text) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Accepts Base64 with line breaks (android.util.Base64 DEFAULT). */
	public static String decrypt(String base64) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(KEY), "DESede"));
		return c;
	}

	/** The app's CmdEntity (the fields the server reads). */
	public static class Cmd {
		public String ClientId, DeviceId, TokenId;
		public int CmdCode;
		public List<Param> ListParm;
	}

	public static class Param {
		public String ParamName, ParamValue;
	}

	/** The app's ResultEntity. */
	public static class Result {
		public int CmdCode, ErrorCode;
		public boolean isError, isListResult;
		public String TokenId, ClientId, ResultList, ResultStr;
	}

	/** One command being answered: the request, the reply (envelope echoes code, token and client id) and the server. */
	public static class Call {
		public final StubServer server;
		public final Store store;
		public final Cmd cmd;
		/** The command's parameters by name, in the order sent. */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Result res = new Result();
		/** Base URL the request came in on, e.g. http://127.0.0.1:8080/NewAPI/ */
		public final String base;

		Call(StubServer server, Cmd cmd, String base) {
			this.server = server;
			this.store = server.store;
			this.cmd = cmd;
			this.base = base;
			res.CmdCode = cmd.CmdCode;
			res.TokenId = cmd.TokenId;
			res.ClientId = cmd.ClientId;
			if (cmd.ListParm != null) for (Param p : cmd.ListParm) params.put(p.ParamName, p.ParamValue);
		}

		public String param(String name) {
			return params.get(name);
		}

		/** Absolute URL of a path the server serves. */
		public String url(String path) {
			return base + path;
		}

		/** A list reply: ResultList = JSON of items, encrypted again for the codes whose list the app decrypts. */
		public void list(Object items, boolean encrypted) throws GeneralSecurityException {
			String json = GSON.toJson(items);
			res.isListResult = true;
			res.ResultList = encrypted ? encrypt(json) : json;
		}
	}

	/** One HTTP request; path is what follows the NewAPI/ or NewGyDataService/ prefix. */
	public static class Request {
		public final HttpExchange ex;
		public final String base, path;

		Request(HttpExchange ex, String base, String path) {
			this.ex = ex;
			this.base = base;
			this.path = path;
		}

		public String query(String name) throws IOException {
			return decode(ex.getRequestURI().getRawQuery()).get(name);
		}

		public Map<String, String> form() throws IOException {
			return decode(new String(body(), StandardCharsets.UTF_8));
		}

		public byte[] body() throws IOException {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			return out.toByteArray();
		}

		public void html(String html) throws IOException {
			reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public void text(String text) throws IOException {
			reply(200, TEXT, text.getBytes(StandardCharsets.UTF_8));
		}

		public void reply(int status, String type, byte[] data) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}

		private static Map<String, String> decode(String s) throws IOException {
			Map<String, String> m = new HashMap<String, String>();
			if (s != null) for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			return m;
		}
	}
}
