// Stand-in for the app's content server (the address ApiUrls builds from the string resource
// base_url). JDK only; run from the project root: java stubs/server/ContentServer.java [port] [dataDir]
// It answers from the data folder (default stubs/server/data, port 8080):
//   /app_data                          app_data.json
//   /directory?dir=D                   JSON array of the URLs of the files in images/D
//   /ideas_category?parent_id=P        ideas_category/P.json
//   /ideas?category_id=C&offset&limit  a page of ideas/C.jsonl (one idea per line) with total_count
//   /shayari_category?parent_id=P      shayari_category/P.json
//   /shayari?category_id=C             shayari/C.json
//   /images/...                        the image files
// Parameters come from the query string or a form-encoded body. "{base}" in the data is replaced
// by this server's own http://host:port/ as the client addressed it. A missing file answers 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    // The lists kept one file per key, and the parameter that names the file.
    private static final Map<String, String> KEYED = Map.of(
            "ideas_category", "parent_id", "shayari_category", "parent_id", "shayari", "category_id");

    private static Path data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("Content server on port " + port + " serving " + data.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            System.out.println(exchange.getRequestMethod() + " /" + path + " " + params);
            if (path.startsWith("images/")) {
                send(exchange, URLConnection.guessContentTypeFromName(path), read(data.resolve(path)));
            } else if (path.equals("app_data")) {
                sendJson(exchange, base, read(data.resolve("app_data.json")));
            } else if (path.equals("directory")) {
                File[] files = data.resolve("images").resolve(params.get("dir")).toFile().listFiles(File::isFile);
                List<String> urls = new ArrayList<>();
                if (files != null) {
                    Arrays.sort(files);
                    for (File file : files) {
                        urls.add("\"{base}images/" + params.get("dir") + "/" + file.getName() + "\"");
                    }
                }
                sendJson(exchange, base, ("[" + String.join(",", urls) + "]").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("ideas")) {
                byte[] file = read(data.resolve("ideas").resolve(params.get("category_id") + ".jsonl"));
                if (file == null) {
                    send(exchange, null, null);
                    return;
                }
                List<String> ideas = new String(file, StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank()).toList();
                int from = Math.min(Integer.parseInt(params.getOrDefault("offset", "0")), ideas.size());
                int to = Math.min(from + Integer.parseInt(params.getOrDefault("limit", "" + ideas.size())), ideas.size());
                String page = "{\"statuscode\":1,\"total_count\":\"" + ideas.size() + "\",\"imageData\":["
                        + String.join(",", ideas.subList(from, to)) + "]}";
                sendJson(exchange, base, page.getBytes(StandardCharsets.UTF_8));
            } else if (KEYED.containsKey(path)) {
                sendJson(exchange, base, read(data.resolve(path).resolve(params.get(KEYED.get(path)) + ".json")));
            } else {
                send(exchange, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    // The file's bytes, or null when there is no such file.
    private static byte[] read(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void sendJson(HttpExchange exchange, String base, byte[] json) throws IOException {
        send(exchange, "application/json", json == null ? null
                : new String(json, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    // A null body answers 404.
    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType != null ? contentType : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
