// Stand-in for the zoo's update server (signed delta getsize/download) and its image server, for local tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves, relative to the working directory (the project root):
 * GET /Delta2/resources/generic/getsize?db=szooapp&deltaname=delta.N -> signed "NEWEST" or "delta.N SIZE"
 * GET /Delta2/resources/generic/download?db=szooapp&deltaname=delta.N -> signed "LATEST;BASE64ZIP"
 * GET /images/NAME.png?x=..&y=.. -> stubs/data/images/NAME.png
 * Signed means "BASE64(SHA1withRSA(content));content".
 */
public class StandInServer {

	private static final Path DATA = Paths.get("stubs", "data");
	private static final String TEXT = "text/plain; charset=utf-8";
	static final String JSON = "application/json; charset=utf-8";
	private static final Path KEY = Paths.get("stubs", "standin", "private_key.der");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final PrivateKey key;
	private volatile int latestDelta;
	private volatile boolean badSignature;

	private StandInServer(int port, int latestDelta) throws Exception {
		this.latestDelta = latestDelta;
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(KEY)));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		TwitterStandIn.register(server);
		server.createContext("/smartzoo/quiz/", new QuizStandIn());
		server.setExecutor(executor);
	}

	public static StandInServer start(int port, int latestDelta) {
		try {
			StandInServer s = new StandInServer(port, latestDelta);
			s.server.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void setLatestDelta(int n) { latestDelta = n; }

	public void setBadSignature(boolean b) { badSignature = b; }

	public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/Delta2/resources/generic/getsize")) {
				int n = deltaNumber(q.get("deltaname"));
				int latest = latestDelta;
				send(ex, 200, TEXT, signed(n >= latest ? "NEWEST" : "delta." + n + " " + deltas(n, latest).length));
			} else if (path.equals("/Delta2/resources/generic/download")) {
				int n = deltaNumber(q.get("deltaname"));
				int latest = latestDelta;
				send(ex, 200, TEXT, signed(latest + ";" + Base64.getEncoder().encodeToString(zip(deltas(n, latest)))));
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				Path file = DATA.resolve("images").resolve(name.isEmpty() || name.startsWith(".") ? "-" : name);
				if (path.startsWith("/images/") && Files.isRegularFile(file)) {
					send(ex, 200, "image/png", Files.readAllBytes(file));
				} else {
					send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** "delta.N" gives N; a missing or bare name (the app's first-run form) gives 0. */
	private static int deltaNumber(String name) {
		if (name == null || !name.startsWith("delta.")) return 0;
		return Integer.parseInt(name.substring("delta.".length()).trim());
	}

	/** Concatenation of delta(from+1 .. to).sql. */
	private static byte[] deltas(int from, int to) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from + 1; i <= to; i++) {
			out.write(Files.readAllBytes(DATA.resolve("delta" + i + ".sql")));
		}
		return out.toByteArray();
	}

	private static byte[] zip(byte[] sql) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("delta.sql"));
			z.write(sql);
			z.closeEntry();
		}
		return out.toByteArray();
	}

	private byte[] signed(String content) throws Exception {
		byte[] body = content.getBytes(StandardCharsets.UTF_8);
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(key);
		sig.update(badSignature ? ("x" + content).getBytes(StandardCharsets.UTF_8) : body);
		String s = Base64.getEncoder().encodeToString(sig.sign());
		return (s + ";" + content).getBytes(StandardCharsets.UTF_8);
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			m.put(k, i < 0 ? null : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Starts a server: java -cp CLASSES standin.StandInServer [port] [latestDelta]. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		int latest = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		StandInServer s = start(port, latest);
		System.out.println("stand-in server at " + s.base() + ", latest delta " + latest);
	}
}
