// Replacement server (test scope): the A/H share pair lists, from stubs/data/ahmapping.txt.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Replacement for the market-info service that lists the A/H share pairs (the real one can't be
 * reached): /mts.web/shk/hksh.aspx (Shanghai pairs) and /mts.web/shk/hksz.aspx (Shenzhen pairs),
 * each answering {"sc":0,"rl":[{"ec1":..,"ec2":..,"pc1":..,"pc2":..}]} from stubs/data/ahmapping.txt.
 * Test-scope plain Java: tests start it in-process with start(port) (stubs/hosts points
 * prod.mktinfo.example at 127.0.0.1), or run it alone: java stubservers.AHMappingHttpServer [port].
 */
public final class AHMappingHttpServer implements HttpHandler {

    private final List<String> lines;
    private HttpServer server;

    public AHMappingHttpServer() throws IOException {
        lines = Files.readAllLines(Paths.get(System.getProperty("stubs.data", "stubs/data"), "ahmapping.txt"), StandardCharsets.UTF_8);
    }

    public static AHMappingHttpServer start(int port) throws IOException {
        AHMappingHttpServer service = new AHMappingHttpServer();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.register(service.server);
        service.server.start();
        return service;
    }

    /** Adds this service's pages to a server that also serves others on the same host. */
    public void register(HttpServer httpServer) {
        httpServer.createContext("/mts.web/shk/hksh.aspx", this);
        httpServer.createContext("/mts.web/shk/hksz.aspx", this);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("A/H share mapping service on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String list = exchange.getRequestURI().getPath().endsWith("hksz.aspx") ? "hksz" : "hksh";
        StringBuilder reply = new StringBuilder("{\"sc\":0,\"rl\":[");
        String sep = "";
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 5 && f[0].equals(list)) {
                reply.append(sep).append(String.format("{\"ec1\":\"%s\",\"pc1\":\"%s\",\"ec2\":\"%s\",\"pc2\":\"%s\"}", f[1], f[2], f[3], f[4]));
                sep = ",";
            }
        }
        byte[] body = reply.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
