/*
 * Stand-in for the slide server that the live screens read (a photo gallery web site with a PHP
 * endpoint, not part of this project). It serves one folder of pictures on 127.0.0.1:
 *   GET /tv/upload.php           {"result":[{"id","title","image_file_path","description"}, ...]},
 *                                one entry per album folder and per picture below it, in path order;
 *                                the description is the text of <picture>.txt, or null without one
 *   GET /tv/var/albums/<path>    that file's bytes, 404 when missing
 * By hand: java stubs/slideserver/SlideServer.java 8080 stubs/albums
 */
package slideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SlideServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Slide server on http://127.0.0.1:" + server.getAddress().getPort() + "/tv/");
    }

    /** Starts serving folder on 127.0.0.1 at port (0 takes a free one) in this process. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tv/upload.php", exchange -> send(exchange, 200, list(folder), "application/json; charset=utf-8"));
        server.createContext("/tv/var/albums/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/tv/var/albums/".length()));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file), "application/octet-stream");
            } else {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
        return server;
    }

    static byte[] list(Path folder) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.filter(p -> !p.equals(folder) && !p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            Path text = Paths.get(path + ".txt");
            String relative = folder.relativize(path).toString().replace('\\', '/');
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1)
                    .append(",\"title\":").append(quote(path.getFileName().toString()))
                    .append(",\"image_file_path\":").append(quote(relative))
                    .append(",\"description\":").append(Files.isRegularFile(text) ? quote(Files.readString(text).trim()) : "null")
                    .append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
