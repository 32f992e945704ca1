// Stand-in for the web fonts service (Google Fonts Developer API, webfonts v1), which can't be
// reached here. It serves, on this machine, the font list in the service's JSON form and the font
// files the list names, both made from a folder of font files laid out as
// <folder>/<category>/<family>/<variant>.<ext>. The app reaches it through its "webfonts_address"
// setting. Run: java webfonts.WebFontsServer <folder> [port]
package webfonts;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebFontsServer implements Closeable {
    private static final String LIST_PATH = "/webfonts/v1/webfonts";
    private static final String FILES_PATH = "/files/";

    private final File folder;
    private final HttpServer server;

    public WebFontsServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LIST_PATH, this::sendList);
        server.createContext(FILES_PATH, this::sendFile);
        server.start();
    }

    private String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * The address to give the app's setting; the key is passed as the app passes it.
     */
    public String getListAddress() {
        return baseUrl() + LIST_PATH + "?key=YOUR_API_KEY";
    }

    private void sendList(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // Any non-empty key value is accepted, while the service rejects keys it did not issue.
        if (query == null || !Arrays.stream(query.split("&")).anyMatch(p -> p.startsWith("key=") && p.length() > 4)) {
            send(exchange, 403, "application/json", "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Query parameters other than key, such as sort or family, are ignored, unlike the
        // service, which filters and sorts by them.
        List<Map<String, Object>> items = new ArrayList<>();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File category : sorted(folder.listFiles(File::isDirectory))) {
            for (File family : sorted(category.listFiles(File::isDirectory))) {
                List<String> variants = new ArrayList<>();
                Map<String, String> files = new LinkedHashMap<>();
                long lastModified = 0;
                for (File font : sorted(family.listFiles(File::isFile))) {
                    String name = font.getName();
                    // Variant names are file names less the extension, whatever they are, not the
                    // service's fixed names like regular or 700italic.
                    String variant = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                    variants.add(variant);
                    files.put(variant, baseUrl() + FILES_PATH + encode(category.getName()) + "/" + encode(family.getName()) + "/" + encode(name));
                    lastModified = Math.max(lastModified, font.lastModified());
                }
                if (files.isEmpty()) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("kind", "webfonts#webfont");
                item.put("family", family.getName());
                item.put("variants", variants);
                // Subsets and version are fixed values here rather than the family's real ones.
                item.put("subsets", Arrays.asList("latin"));
                item.put("version", "v1");
                item.put("lastModified", date.format(new Date(lastModified)));
                item.put("files", files);
                item.put("category", category.getName());
                items.add(item);
            }
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("kind", "webfonts#webfontList");
        list.put("items", items);
        send(exchange, 200, "application/json; charset=UTF-8", new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(FILES_PATH.length()), "UTF-8");
        File file = new File(folder, path).getCanonicalFile();
        if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every file goes out as font/ttf, whatever its extension.
        send(exchange, 200, "font/ttf", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File[] sorted(File[] files) {
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebFontsServer server = new WebFontsServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getListAddress());
    }
}
