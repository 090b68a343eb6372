/*
 * Runs one local HttpServer whose handle method routes each exchange by method and path: POST
 * under /api/ goes through Backend.call, POST to the root is a Qiniu-style form upload, and GET or
 * HEAD serves the zone query, seeded web pages, generated files or uploaded bytes. Exchanges run
 * on a cached daemon pool, so API calls, upload-token checks and the test accessors lock on
 * backend. The uploads and generated byte maps are concurrent maps. start must be used, since it
 * registers the handler and executor before the server begins listening.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's backend (the "api/…" service that com.quaratec.mifan.api calls), the
 * Qiniu upload host and the file and web hosts that the app config names; none of them can be
 * reached here. A small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from
 * /stubserver/seed.json. Every API call is a POST with the JSON body of RequestParamsInterceptor
 * and is answered with HTTP 200 {"code", "msg", "data"}.
 * Start alone: java -cp <classes>:gson-2.8.5.jar stubserver.StubServer [port]
 */
public class StubServer {
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");
    private static final int[] COLOURS = {0xF4A261, 0x2A9D8F, 0xE9C46A, 0x8AB17D, 0xE76F51, 0x6D9DC5, 0xB388EB, 0xF28482};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    private StubServer(HttpServer http, ExecutorService pool) throws IOException {
        this.http = http;
        this.pool = pool;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("/stubserver/seed.json not on the class path");
            this.backend = new Backend(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class), baseUrl);
        }
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for this mobile and business code, as printed on the console. */
    public String smsCode(String areaCode, String mobile, String businessCode) {
        synchronized (backend) {
            return backend.lastSmsCode(areaCode, mobile, businessCode);
        }
    }

    /** The answers the user stored through api/user/answer, or null for no such user. */
    public List<String> answers(String areaCode, String mobile) {
        synchronized (backend) {
            List<String> answers = backend.answers(areaCode, mobile);
            return answers == null ? null : new ArrayList<>(answers);
        }
    }

    /** For tests only: gives a user a role (2, 3 VIP; 4 ordinary), as no payment can here. */
    public void setUserRole(String areaCode, String mobile, int roleTid, String vipEndTime) {
        synchronized (backend) {
            backend.setUserRole(areaCode, mobile, roleTid, vipEndTime);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[StubServer] listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if ("POST".equals(method) && "/".equals(path)) {
                upload(ex);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> reply;
        try {
            JsonObject params = type.contains("x-www-form-urlencoded") ? form(new String(body, StandardCharsets.UTF_8))
                    : body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            Backend.Req req = new Backend.Req(params == null ? new JsonObject() : params, ex.getRequestHeaders().getFirst("token"));
            synchronized (backend) {
                reply = backend.call(path, req);
            }
        } catch (JsonSyntaxException e) {
            reply = Backend.m("code", 400, "msg", "请求格式错误");
        }
        System.out.println("[StubServer] api/" + path + " -> " + reply.get("code"));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject form(String body) throws IOException {
        JsonObject o = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            JsonPrimitive v = new JsonPrimitive(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            if (!o.has(k)) {
                o.add(k, v);
            } else {
                JsonArray a = o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
                if (!o.get(k).isJsonArray()) a.add(o.get(k));
                a.add(v);
                o.add(k, a);
            }
        }
        return o;
    }

    /** Qiniu form upload (multipart to the host root: token, key, crc32, file); answers key and hash. */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            uploadReply(ex, 400, Backend.m("error", "multipart/form-data expected"));
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        Map<String, byte[]> parts = multipart(read(ex.getRequestBody()), boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String bad;
        synchronized (backend) {
            bad = backend.checkUploadToken(token);
        }
        byte[] file = parts.get("file");
        if (bad != null) {
            uploadReply(ex, 401, Backend.m("error", bad));
        } else if (file == null) {
            uploadReply(ex, 400, Backend.m("error", "file is missing"));
        } else {
            if (parts.containsKey("crc32")) {
                CRC32 crc = new CRC32();
                crc.update(file);
                if (!String.valueOf(crc.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8))) {
                    uploadReply(ex, 406, Backend.m("error", "crc32 not match"));
                    return;
                }
            }
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            // Uploads live only in this in-memory map and are gone once the process ends, whereas
            // Qiniu keeps stored objects; a repeated key replaces the earlier bytes.
            uploads.put(key, file);
            System.out.println("[StubServer] upload " + key + " (" + file.length + " bytes)");
            uploadReply(ex, 200, Backend.m("key", key, "hash", hash));
        }
    }

    private void uploadReply(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a multipart body into its named parts (file parts included) by the boundary. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        byte[] data;
        String type;
        if (p.equals("v2/query")) {
            // Qiniu's zone query: every upload domain is this server.
            JsonObject up = new JsonObject();
            for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) {
                JsonArray main = new JsonArray();
                main.add("127.0.0.1:" + port());
                JsonObject o = new JsonObject();
                o.add("main", main);
                up.add(k, o);
            }
            JsonObject zone = new JsonObject();
            zone.addProperty("ttl", 86400);
            zone.add("up", up);
            data = zone.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (p.startsWith("web/") && p.endsWith(".html")) {
            // The page is built from the seed's title and body strings inside a minimal HTML
            // shell, not fetched from any web host; a name the backend does not know gives 404.
            JsonObject page = backend.page(p.substring(4, p.length() - 5));
            if (page == null) {
                notFound(ex);
                return;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                    + "</title></head><body><h3>" + page.get("title").getAsString() + "</h3>" + page.get("body").getAsString()
                    + "</body></html>";
            data = html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (p.startsWith("files/") && generated(p.substring(6)) != null) {
            data = generated(p.substring(6));
            type = contentType(p, data);
        } else {
            // uploaded files, under whatever prefix the app puts before the key
            data = uploads.get(p);
            // Falls back to the last path segment, so "a/b/k.jpg" finds an upload stored under key
            // "k.jpg"; a real file host would match the whole path.
            if (data == null) data = uploads.get(p.substring(p.lastIndexOf('/') + 1));
            if (data == null) {
                notFound(ex);
                return;
            }
            type = contentType(p, data);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, type, data);
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Files made in code: PNG placeholders (size from "_WxH" in the name), media, the update package. */
    private byte[] generated(String name) {
        byte[] cached = generated.get(name);
        if (cached != null) return cached;
        byte[] data = null;
        if (name.matches("mifan-.*-release\\.apk")) {
            data = apk(name);
        } else if (name.endsWith(".png")) {
            Matcher m = SIZE.matcher(name);
            boolean sized = m.find();
            // Placeholder size comes from the name, not from any stored image: "x_64x48.png" gives
            // 64×48, "x_9999x10.png" is clamped to 2048×10, and a name without the suffix gives
            // 200×200.
            int w = sized ? Math.min(2048, Math.max(1, Integer.parseInt(m.group(1)))) : 200;
            int h = sized ? Math.min(2048, Math.max(1, Integer.parseInt(m.group(2)))) : 200;
            // The colour is chosen by the name's hash, so the same name always yields the same
            // colour, and the cache above returns identical bytes each time.
            data = png(w, h, COLOURS[Math.abs(name.hashCode() % COLOURS.length)]);
        } else if (name.endsWith(".mp4")) {
            data = mp4();
        } else if (name.endsWith(".wav")) {
            data = wav();
        }
        if (data != null) generated.put(name, data);
        return data;
    }

    private static String contentType(String path, byte[] data) {
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".wav")) return "audio/wav";
        if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /** One second of silence, 8 kHz mono 8-bit PCM. */
    static byte[] wav() {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write("RIFF".getBytes(StandardCharsets.ISO_8859_1));
            out.write(le(36 + n, 4));
            out.write("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
            out.write(le(16, 4));
            out.write(le(1, 2));
            out.write(le(1, 2));
            out.write(le(8000, 4));
            out.write(le(8000, 4));
            out.write(le(1, 2));
            out.write(le(8, 2));
            out.write("data".getBytes(StandardCharsets.ISO_8859_1));
            out.write(le(n, 4));
            byte[] silence = new byte[n];
            Arrays.fill(silence, (byte) 128);
            out.write(silence);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Placeholder MP4 bytes: an "ftyp" box and an empty "free" box, no media track. */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(int32(24));
            out.write("ftypisom".getBytes(StandardCharsets.ISO_8859_1));
            out.write(int32(0x200));
            out.write("isommp41".getBytes(StandardCharsets.ISO_8859_1));
            out.write(int32(8));
            out.write("free".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Placeholder update package: a small zip that names the package and the file asked for. */
    static byte[] apk(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.quaratec.mifan\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/package.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Qiniu's etag: 0x16 + SHA-1 of the data, or 0x96 + SHA-1 of the 4 MB blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                byte[] out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(sha, 0, out, 1, 20);
                return Backend.b64url(out);
            }
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block) {
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            byte[] out = new byte[21];
            out[0] = (byte) 0x96;
            System.arraycopy(all.digest(), 0, out, 1, 20);
            return Backend.b64url(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
