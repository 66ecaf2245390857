/*
 * A local stand-in for the upload, share, update and feedback services the app talks to (their real
 * hosts can't be had). It listens on 127.0.0.1 port 80 (api.service.example, service.example,
 * feedback.example) and port 8080 (update.example), telling the hosts apart by the Host header; the
 * names are pointed at 127.0.0.1 with -Djdk.net.hosts.file. Start:
 *   java -cp target/classes com.renrara.standin.StandInServer --data DIR [--files DIR]
 *        [--product UUID --version-code N --version-name NAME --log HTML --apk FILE]
 */
package com.renrara.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class StandInServer implements HttpHandler {
	private static final String UPLOAD_HOST = "http://api.service.example/upload";

	/** An acquired upload slot. */
	private static class Slot {
		String urlId, token, key, hash;
	}

	/** A block opened by mkblk, its bytes kept in a file. */
	private static class Block {
		String token;
		long size;
		File file;
	}

	private final File dataDir;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Slot> slotsByKey = new HashMap<String, Slot>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final List<String[]> feedback = new ArrayList<String[]>();

	private String productId;
	private int versionCode;
	private String versionName, updateLog;
	private File apk;
	private File filesDir;

	private String failPrefix;
	private int failSkip;
	private boolean failDrop;

	private StandInServer(File dataDir) {
		this.dataDir = dataDir;
		new File(dataDir, "blocks").mkdirs();
		new File(dataDir, "shares").mkdirs();
	}

	public static StandInServer start(File dataDir) throws IOException {
		StandInServer s = new StandInServer(dataDir);
		try {
			for (int port : new int[] { 80, 8080 }) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", s);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				s.servers.add(server);
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
		}
		servers.clear();
	}

	/** The release update.example offers for the product id; the APK is served at its UpdateURL. */
	public synchronized void setRelease(String productId, int versionCode, String versionName, String log, File apk) {
		this.productId = productId;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.updateLog = log;
		this.apk = apk;
	}

	/** The folder served under service.example/files/. */
	public synchronized void setFilesDir(File dir) {
		this.filesDir = dir;
	}

	/**
	 * Lets `skip` requests whose path starts with the prefix pass, then fails the next one: it drops
	 * the connection without an answer, or (drop false) refuses it with an error.
	 */
	public synchronized void failRequest(String pathPrefix, int skip, boolean drop) {
		failPrefix = pathPrefix;
		failSkip = skip;
		failDrop = drop;
	}

	/** The feedback messages received, each {content, email}. */
	public synchronized List<String[]> getFeedback() {
		return new ArrayList<String[]>(feedback);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				if (failPrefix != null && path.startsWith(failPrefix) && failSkip-- == 0) {
					failPrefix = null;
					if (failDrop) {
						ex.close();
					} else {
						send(ex, 400, json("error", "refused"));
					}
					return;
				}
				route(ex, host, ex.getLocalAddress().getPort(), path, body);
			}
		} catch (RuntimeException e) {
			send(ex, 500, json("error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String host, int port, String path, byte[] body) throws IOException {
		boolean post = "POST".equals(ex.getRequestMethod());
		String[] p = path.split("/");
		if (port == 8080 && host.equals("update.example")) {
			if (post && path.equals("/UpgradeSystem/UpdateQuery")) {
				updateQuery(ex, form(body));
			} else if (apk != null && path.equals("/apk/" + apk.getName())) {
				sendFile(ex, apk);
			} else {
				send(ex, 404, json("error", "not found"));
			}
		} else if (port != 80) {
			send(ex, 404, json("error", "unknown host"));
		} else if (host.equals("api.service.example") && post && path.equals("/up")) {
			acquire(ex, form(body));
		} else if (host.equals("api.service.example") && post && p.length == 4 && path.startsWith("/upload/mkblk/")) {
			mkblk(ex, Long.parseLong(p[3]), body);
		} else if (host.equals("api.service.example") && post && p.length == 5 && path.startsWith("/upload/bput/")) {
			bput(ex, p[3], Long.parseLong(p[4]), body);
		} else if (host.equals("api.service.example") && post && p.length == 6 && path.startsWith("/upload/mkfile/") && p[4].equals("key")) {
			mkfile(ex, Long.parseLong(p[3]), p[5], new String(body, StandardCharsets.UTF_8));
		} else if (host.equals("feedback.example") && post && path.equals("/feed")) {
			Map<String, String> f = form(body);
			String content = f.get("content");
			boolean ok = content != null && content.trim().length() > 0;
			if (ok) {
				feedback.add(new String[] { content, f.get("email") });
				try (OutputStream out = new FileOutputStream(new File(dataDir, "feedback.txt"), true)) {
					out.write((f.get("email") + "\t" + content.replace("\n", "\\n") + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
			send(ex, 200, json("success", ok));
		} else if (host.equals("service.example") && !post && path.startsWith("/files/") && filesDir != null) {
			File f = new File(filesDir, path.substring("/files/".length()));
			if (f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) && f.isFile()) {
				sendFile(ex, f);
			} else {
				send(ex, 404, json("error", "not found"));
			}
		} else if (host.equals("service.example") && !post && p.length == 2 && new File(dataDir, "shares/" + p[1]).isFile()) {
			sendFile(ex, new File(dataDir, "shares/" + p[1]));
		} else {
			send(ex, 404, json("error", "not found"));
		}
	}

	private void updateQuery(HttpExchange ex, Map<String, String> f) throws IOException {
		if (productId == null || !productId.equalsIgnoreCase(f.get("productId"))) {
			send(ex, 200, json("resultCode", 1, "message", "unknown product"));
			return;
		}
		String result = json("VersionName", versionName, "VersionCode", versionCode, "ForceUpdate", false,
				"UpdateURL", "http://update.example:8080/apk/" + apk.getName(), "UpdateLog", updateLog);
		send(ex, 200, "{\"resultCode\": 0, \"result\": " + result + "}");
	}

	private void acquire(HttpExchange ex, Map<String, String> f) throws IOException {
		if (f.get("name") == null || f.get("size") == null || f.get("hash") == null) {
			send(ex, 400, json("error", "name, size and hash are required"));
			return;
		}
		Slot slot = new Slot();
		slot.urlId = newId(6);
		slot.token = newId(16);
		slot.key = slot.urlId + "/" + f.get("name");
		slot.hash = f.get("hash");
		slotsByKey.put(slot.key, slot);
		send(ex, 200, json("urlId", slot.urlId, "token", slot.token, "host", UPLOAD_HOST, "key", slot.key));
	}

	private boolean tokenKnown(String token) {
		for (Slot slot : slotsByKey.values()) {
			if (slot.token.equals(token)) {
				return true;
			}
		}
		return false;
	}

	private void mkblk(HttpExchange ex, long size, byte[] chunk) throws IOException {
		String token = ex.getRequestHeaders().getFirst("Authorization");
		if (token == null || !tokenKnown(token)) {
			send(ex, 401, json("error", "bad token"));
			return;
		}
		if (size <= 0 || chunk.length == 0 || chunk.length > size) {
			send(ex, 400, json("error", "bad block size"));
			return;
		}
		Block block = new Block();
		block.token = token;
		block.size = size;
		String id = newId(12);
		block.file = new File(dataDir, "blocks/" + id);
		blocks.put(id, block);
		appendChunk(ex, id, block, 0, chunk);
	}

	private void bput(HttpExchange ex, String ctx, long offset, byte[] chunk) throws IOException {
		String token = ex.getRequestHeaders().getFirst("Authorization");
		int dot = ctx.indexOf('_');
		Block block = dot < 0 ? null : blocks.get(ctx.substring(0, dot));
		if (block == null || !block.token.equals(token)) {
			send(ex, 401, json("error", "bad token or context"));
			return;
		}
		// The context names the block and its length after the chunk it answered.
		if (offset != Long.parseLong(ctx.substring(dot + 1)) || offset + chunk.length > block.size || chunk.length == 0) {
			send(ex, 400, json("error", "bad offset"));
			return;
		}
		appendChunk(ex, ctx.substring(0, dot), block, offset, chunk);
	}

	private void appendChunk(HttpExchange ex, String id, Block block, long offset, byte[] chunk) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(block.file, "rw")) {
			raf.setLength(offset);
			raf.seek(offset);
			raf.write(chunk);
		}
		CRC32 crc = new CRC32();
		crc.update(chunk);
		long next = offset + chunk.length;
		send(ex, 200, json("ctx", id + "_" + next, "offset", next, "host", UPLOAD_HOST, "crc32", crc.getValue()));
	}

	private void mkfile(HttpExchange ex, long size, String encodedKey, String ctxList) throws IOException {
		String key = new String(Base64.getUrlDecoder().decode(encodedKey), StandardCharsets.UTF_8);
		Slot slot = slotsByKey.get(key);
		String token = ex.getRequestHeaders().getFirst("Authorization");
		if (slot == null || !slot.token.equals(token)) {
			send(ex, 401, json("error", "bad token or key"));
			return;
		}
		File out = new File(dataDir, "shares/" + slot.urlId + ".part");
		MessageDigest sha1 = sha1();
		long total = 0;
		try (OutputStream os = new FileOutputStream(out)) {
			for (String ctx : ctxList.isEmpty() ? new String[0] : ctxList.split(",")) {
				int dot = ctx.indexOf('_');
				Block block = dot < 0 ? null : blocks.get(ctx.substring(0, dot));
				if (block == null || !block.token.equals(token) || block.file.length() != block.size
						|| Long.parseLong(ctx.substring(dot + 1)) != block.size) {
					send(ex, 400, json("error", "bad context " + ctx));
					return;
				}
				byte[] data = Files.readAllBytes(block.file.toPath());
				os.write(data);
				sha1.update(data);
				total += data.length;
			}
		}
		String hash = hex(sha1.digest());
		if (total != size || !hash.equals(slot.hash)) {
			out.delete();
			send(ex, 400, json("error", "size or hash differs from the blocks"));
			return;
		}
		File share = new File(dataDir, "shares/" + slot.urlId);
		share.delete();
		out.renameTo(share);
		send(ex, 200, json("hash", hash, "key", key));
	}

	private String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static MessageDigest sha1() {
		try {
			return MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/**
	 * A JSON object of the given name/value pairs; strings are quoted, numbers and booleans not, null
	 * values left out.
	 */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] == null) {
				continue;
			}
			sb.append(sb.length() == 1 ? "" : ", ").append(quote((String) kv[i])).append(": ");
			sb.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		String type = URLConnection.guessContentTypeFromName(f.getName());
		if (f.getName().endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// A zero length would mean chunked to the JDK server; -1 sends an empty body.
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		try (InputStream in = new FileInputStream(f)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				ex.getResponseBody().write(buffer, 0, n);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			o.put(args[i], args[i + 1]);
		}
		StandInServer s = start(new File(o.containsKey("--data") ? o.get("--data") : "standin-data"));
		if (o.containsKey("--files")) {
			s.setFilesDir(new File(o.get("--files")));
		}
		if (o.containsKey("--apk")) {
			s.setRelease(o.get("--product"), Integer.parseInt(o.get("--version-code")), o.get("--version-name"),
					o.get("--log"), new File(o.get("--apk")));
		}
		System.out.println("Stand-in server on 127.0.0.1:80 and 127.0.0.1:8080");
	}
}
