/*
 * Stand-in for the download server that DownloadTask (com.obtatec.gameservice.download) fetches
 * files from. A com.sun.net.httpserver server on 127.0.0.1 (port chosen at start) serves the bytes
 * handed to serve(): GET with "Range: bytes=N-" gets 206 and Content-Range, any other GET 200;
 * Content-Type application/octet-stream and Content-Length are always sent.
 * Beyond the fixed API, lastRange() returns the Range header of the last request (null if none).
 */
package cc.qmmx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    private static String address;
    private static volatile String lastRange;

    public static synchronized String start() {
        if (address == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        send(exchange);
                    }
                });
                server.start();
                address = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return address;
    }

    public static String serve(String name, byte[] data) {
        FILES.put(name, data);
        return start() + "/" + name;
    }

    public static String lastRange() {
        return lastRange;
    }

    private static void send(HttpExchange exchange) throws IOException {
        try {
            byte[] data = FILES.get(exchange.getRequestURI().getPath().substring(1));
            String range = exchange.getRequestHeaders().getFirst("Range");
            lastRange = range;
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            int to = data.length - 1;
            Matcher m = RANGE.matcher(range == null ? "" : range.trim());
            boolean partial = m.matches();
            if (partial) {
                from = Integer.parseInt(m.group(1));
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            int length = to - from + 1;
            exchange.sendResponseHeaders(partial ? 206 : 200, length > 0 ? length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(data, from, length);
            out.close();
        } finally {
            exchange.close();
        }
    }
}
