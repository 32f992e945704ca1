/*
 * Stand-in for Dropbox's HTTP API v2, which can't be reached from this machine: a small HTTP
 * server on localhost for tests and runs. It keeps the "Dropbox" files in a folder here and does
 * the work of the endpoints the app's SDK calls: files/list_folder (also recursive),
 * files/upload, files/download, files/delete_v2 and auth/token/revoke, with Dropbox's JSON formats
 * and errors (invalid or expired token, path not found). Tokens are the ones issueToken hands out.
 * The app reaches it through the "dropbox.address" setting (DropboxConfig).
 */
package dropbox.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DropboxStandInServer {

    private final File root;
    private final ServerSocket serverSocket;
    /** token -> "valid" or "expired"; a revoked token is removed */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** lower-case path -> the time the file last reached the server */
    private final Map<String, Long> received = new ConcurrentHashMap<>();

    public DropboxStandInServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "dropbox-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The base address, i.e. the value of the "dropbox.address" setting */
    public String getAddress() {
        return "http://localhost:" + serverSocket.getLocalPort();
    }

    /** What a finished sign-in yields: a new access token this server accepts. */
    public String issueToken() {
        String token = "sl." + UUID.randomUUID();
        tokens.put(token, "valid");
        return token;
    }

    public void expireToken(String token) {
        tokens.put(token, "expired");
    }

    public boolean isTokenActive(String token) {
        return "valid".equals(tokens.get(token));
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "dropbox-standin-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            handle(requestLine[1], headers, body, s.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handle(String endpoint, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        String authorization = headers.getOrDefault("authorization", "");
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        String state = tokens.get(token);
        if (!"valid".equals(state)) {
            String tag = "expired".equals(state) ? "expired_access_token" : "invalid_access_token";
            sendError(out, 401, tag + "/", tag, null);
            return;
        }
        String arg = endpoint.equals("/2/files/upload") || endpoint.equals("/2/files/download")
                ? headers.get("dropbox-api-arg") : new String(body, StandardCharsets.UTF_8);
        JsonObject args = arg == null || arg.trim().isEmpty() || arg.trim().equals("null")
                ? new JsonObject() : JsonParser.parseString(arg).getAsJsonObject();
        String path = args.has("path") ? args.get("path").getAsString() : "";
        // Paths map to files as the host file system treats case, while Dropbox looks paths up
        // case-insensitively.
        File file = new File(root, path);
        switch (endpoint) {
            case "/2/files/list_folder": {
                // A path naming a file gives not_found here; Dropbox answers path/not_folder.
                if (!file.isDirectory()) {
                    sendError(out, 409, "path/not_found/", "path", "not_found");
                    return;
                }
                JsonArray entries = new JsonArray();
                list(file, args.has("recursive") && args.get("recursive").getAsBoolean(), entries);
                JsonObject result = new JsonObject();
                result.add("entries", entries);
                // The cursor can't be passed to list_folder/continue and has_more is always false,
                // so every entry comes in one reply, unlike Dropbox, which pages long listings.
                result.addProperty("cursor", "cursor-" + UUID.randomUUID());
                result.addProperty("has_more", false);
                send(out, 200, "application/json", null, result.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/2/files/upload": {
                // The upload mode and autorename args are ignored and an existing file is always
                // overwritten, whereas Dropbox's default add mode reports a conflict rather than
                // replace it.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                long now = System.currentTimeMillis();
                file.setLastModified(args.has("client_modified") ? parseTime(args.get("client_modified").getAsString()) : now);
                received.put(relative(file).toLowerCase(Locale.ROOT), now);
                send(out, 200, "application/json", null, metadata(file).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/2/files/download": {
                // A folder path gives not_found here; Dropbox answers path/not_file.
                if (!file.isFile()) {
                    sendError(out, 409, "path/not_found/", "path", "not_found");
                    return;
                }
                send(out, 200, "application/octet-stream", headerSafe(metadata(file).toString()), Files.readAllBytes(file.toPath()));
                return;
            }
            case "/2/files/delete_v2": {
                if (path.isEmpty() || !file.exists()) {
                    sendError(out, 409, "path_lookup/not_found/", "path_lookup", "not_found");
                    return;
                }
                JsonObject result = new JsonObject();
                result.add("metadata", metadata(file));
                delete(file);
                send(out, 200, "application/json", null, result.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/2/auth/token/revoke":
                tokens.remove(token);
                send(out, 200, "application/json", null, "null".getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(out, 400, "text/plain", null, ("Unknown API function: " + endpoint).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void list(File dir, boolean recursive, JsonArray entries) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            entries.add(metadata(child));
            if (recursive && child.isDirectory()) {
                list(child, true, entries);
            }
        }
    }

    private String relative(File file) {
        return "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private JsonObject metadata(File file) {
        String display = relative(file);
        String lower = display.toLowerCase(Locale.ROOT);
        JsonObject json = new JsonObject();
        json.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        json.addProperty("name", file.getName());
        // The id is a hash of the lower-case path, so a file deleted and made again at that path
        // keeps its id, unlike Dropbox's ids.
        json.addProperty("id", "id:" + Integer.toHexString(lower.hashCode()));
        json.addProperty("path_lower", lower);
        json.addProperty("path_display", display);
        // File entries lack Dropbox's content_hash field.
        if (file.isFile()) {
            json.addProperty("client_modified", formatTime(file.lastModified()));
            json.addProperty("server_modified", formatTime(received.getOrDefault(lower, file.lastModified())));
            // Here rev depends only on path, modified time and length, so two uploads with equal
            // ones give the same rev, while Dropbox gives each upload a new rev.
            json.addProperty("rev", String.format("%016x", (lower + file.lastModified() + file.length()).hashCode() & 0xffffffffL));
            json.addProperty("size", file.length());
            json.addProperty("is_downloadable", true);
        }
        return json;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String formatTime(long time) {
        return timeFormat().format(new Date(time));
    }

    private static long parseTime(String time) {
        try {
            return timeFormat().parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Dropbox's error body: {"error_summary": .., "error": {".tag": tag[, tag: {".tag": detail}]}} */
    private static void sendError(OutputStream out, int status, String summary, String tag, String detail) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        if (detail != null) {
            JsonObject inner = new JsonObject();
            inner.addProperty(".tag", detail);
            error.add(tag, inner);
        }
        JsonObject json = new JsonObject();
        json.addProperty("error_summary", summary);
        json.add("error", error);
        send(out, status, "application/json", null, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Header names go out in lower case, as Dropbox sends them (the SDK looks them up so). */
    private static void send(OutputStream out, int status, String contentType, String apiResult, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n");
        head.append("content-type: ").append(contentType).append("\r\n");
        head.append("content-length: ").append(body.length).append("\r\n");
        if (apiResult != null) {
            head.append("dropbox-api-result: ").append(apiResult).append("\r\n");
        }
        // Each connection carries one request and is then closed, with no keep-alive as Dropbox
        // offers.
        head.append("connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String headerSafe(String json) {
        StringBuilder safe = new StringBuilder();
        for (char c : json.toCharArray()) {
            safe.append(c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return safe.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }
}
