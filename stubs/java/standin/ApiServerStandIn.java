// Stand-in for the app's HTTP API server (the command endpoint MediaUploadTask posts to, the
// location endpoint of MapActivity, and file downloads), for runs and tests on this machine only.
// It keeps every request it receives and answers in the shape the app's callbacks read. A device
// registration (AppDeviceRegistration) gets the device's XMPP account from the accounts file that
// stubs/xmpp/prosody.sh writes (target/xmpp/accounts.properties; prosody.sh's defaults without it).
// Run: java -cp target/classes standin.ApiServerStandIn [port, 8080] [dir]  (dir: files served by GET,
// uploads saved there, and <dir>/<command>.json used as that command's reply when present).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServerStandIn {
    /** One request as received: form fields, the uploaded file if any, the Authorization header. */
    public static class Received {
        public String method, path, authorization, fileName;
        public final Map<String, String> fields = new HashMap<>();
        public byte[] file;
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Reply JSON per command (the "_mob_command" field, else the request path). */
    public final Map<String, String> replies = new HashMap<>();
    /** HTTP status per command; 200 when absent. */
    public final Map<String, Integer> statuses = new HashMap<>();
    private final HttpServer server;
    private final File dir;

    public ApiServerStandIn(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                File f = dir == null ? null : new File(dir, ex.getRequestURI().getPath());
                if (f == null || !f.isFile()) answer(ex, 404, "not found");
                else answer(ex, 200, Files.readAllBytes(f.toPath()));
                return;
            }
            Received r = new Received();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(r.method)) {
                // An S3 upload: the client checks the returned ETag against the MD5 of what it sent.
                if (String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) body = unchunk(body);
                r.file = body;
                r.fileName = r.path;
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9));
            else for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) r.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            synchronized (received) {
                received.add(r);
            }
            if (r.file != null && dir != null) Files.write(new File(dir, new File(r.fileName).getName()).toPath(), r.file);
            String command = r.fields.containsKey("_mob_command") ? r.fields.get("_mob_command") : r.path;
            String reply = replies.get(command);
            File saved = dir == null ? null : new File(dir, command + ".json");
            if (reply == null && saved != null && saved.isFile()) reply = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
            if (reply == null && "AppDeviceRegistration".equals(command)) reply = registration(r.fields.get("MobParam"));
            if (reply == null) reply = "{\"success\":true,\"status_value\":1,\"StatusValue\":1,\"status_text\":\"Received " + command + "\"}";
            Integer status = statuses.get(command);
            answer(ex, status == null ? 200 : status, reply);
        } catch (RuntimeException e) {
            answer(ex, 500, String.valueOf(e));
        }
    }

    /**
     * The registration data of a device: the id it sends (a new one for a new device) and the device's
     * account on the local XMPP host, as prosody.sh registered it.
     */
    private static String registration(String param) throws IOException {
        Properties account = new Properties();
        account.setProperty("host", "127.0.0.1");
        account.setProperty("domain", "localhost");
        account.setProperty("port", "5222");
        account.setProperty("device.user", "device");
        account.setProperty("device.password", "devicepass");
        if (new File(AppServerStandIn.ACCOUNTS).isFile()) account.putAll(AppServerStandIn.accounts(AppServerStandIn.ACCOUNTS));
        Matcher id = Pattern.compile("\"deviceid\"\\s*:\\s*\"([^\"]+)\"").matcher(String.valueOf(param));
        return "{\"status_value\":1,\"regstatus\":1,\"devicekey\":" + quote(id.find() ? id.group(1) : UUID.randomUUID().toString())
                + ",\"xusername\":" + quote(account.getProperty("device.user")) + ",\"xpassword\":" + quote(account.getProperty("device.password"))
                + ",\"xserver\":" + quote(account.getProperty("host")) + ",\"xserverdomain\":" + quote(account.getProperty("domain"))
                + ",\"xserverport\":" + Integer.parseInt(account.getProperty("port").trim()) + ",\"xsslrequired\":0}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Bytes are handled as ISO-8859-1 text so that file contents pass unchanged. */
    private static void parseMultipart(Received r, byte[] body, String boundary) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                r.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The data of an aws-chunked body: "<hex size>;chunk-signature=..\r\n<data>\r\n" until size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = 0, eol, size; (eol = raw.indexOf("\r\n", at)) > 0; at = eol + 4 + size) {
            size = Integer.parseInt(raw.substring(at, eol).split(";")[0], 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        answer(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServerStandIn s = new ApiServerStandIn(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("API stand-in at " + s.url("/"));
    }
}
