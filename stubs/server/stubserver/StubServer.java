/*
 * Stand-in for the app's servers (the news/config server and the subscription server), JDK only:
 * serves the data files under stubs/data by path, answers the connectivity probe, and hands the
 * subscription-server paths to their handlers, which do the real work on data files of their own.
 * Started by the start command and by the tests, on this machine.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StubServer {

    public static final int DEFAULT_PORT = 8787;

    private static int port = DEFAULT_PORT;

    /** While true, a file named *-500.json answers 500; a test turns it off to have its twin without "-500" served. */
    public static volatile boolean failing = true;

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static Path dataDir() {
        return Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath().normalize();
    }

    public static String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    public static StubServer start(int listenPort) throws IOException {
        port = listenPort;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", listenPort), 0);
        server.createContext("/", StubServer::serveFile);
        MppHandler mpp = new MppHandler();
        server.createContext("/mpp/", mpp);
        server.createContext("/mpp/accounts/custom", new MeteringHandler(mpp));
        server.createContext("/home/eedition/token", new EEditionHandler(mpp));
        server.createContext("/campaign/", new CampaignHandler());
        server.start();
        return new StubServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** GET path -> stubs/data/path; the connectivity probe's generate_204 answers 204. */
    private static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        if (!failing) path = path.replace("-500.json", ".json");
        Path file = dataDir().resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(dataDir()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, name.endsWith("-500.json") ? 500 : 200, type, Files.readAllBytes(file));
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int listenPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(listenPort);
        System.out.println("stub server on " + baseUrl() + " serving " + dataDir());
    }
}
