/*
 * Stand-in for the app's release server, which can't be had here. It serves the newest release
 * from the folder it is given: GET /latest.json answers with that folder's latest.json
 * ({"version": "1.1.0", "notes": "...", "apk": "asset-1.1.0.apk"}), GET /<name> with the folder's
 * file of that name (the APK), and GET / with a page that links the folder's APK files, the
 * release page that the app's browser fallback opens. It listens on this machine only.
 *
 * Start: java stubs/ReleaseServer.java <folder> [port]   (the app's setting points at port 8787)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReleaseServer {
    /** Starts serving dir on the loopback address; port 0 picks a free one. */
    public static HttpServer start(Path dir, int port) throws IOException {
        Path root = dir.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String name = ex.getRequestURI().getPath().substring(1);
            Path file = root.resolve(name).normalize();
            byte[] body;
            String type;
            if (name.isEmpty()) {
                try (Stream<Path> files = Files.list(root)) {
                    body = ("<html><body><h1>Releases</h1>" + files.map(p -> p.getFileName().toString())
                            .filter(n -> n.endsWith(".apk")).sorted()
                            .map(n -> "<p><a href=\"/" + n + "\">" + n + "</a></p>").collect(Collectors.joining())
                            + "</body></html>").getBytes(StandardCharsets.UTF_8);
                }
                type = "text/html; charset=utf-8";
            } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = name.endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8787);
        System.out.println("release server: http://localhost:" + server.getAddress().getPort() + "/ serving " + args[0]);
    }
}
