// Replacement server (test scope): the broker's web pages (disclaimer, CME agreements, IPO disclaimer, home tiles,
// corp.example's /common/ disclaimer on the port-80 server), from stubs/data/web.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the broker's web pages the trade server's user_setting names
 * (http://web-server.example:28180/..., pointed at 127.0.0.1 by stubs/hosts): the mobile disclaimer,
 * its extra part, the CME agreements 4A/7 and the IPO disclaimer. Test-scope plain Java: it serves
 * the files of stubs/data/web by path (the query, where the app appends platform and language, is
 * ignored) and records every path asked for. Run alone: java stubservers.WebPageServer [port]
 */
public final class WebPageServer implements HttpHandler {

    public static final int PORT = 28180;

    /** Paths requested so far, in order. */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final File root;
    private HttpServer server;

    public WebPageServer(File root) {
        this.root = root;
    }

    public static WebPageServer start() throws IOException {
        return start(PORT);
    }

    public static WebPageServer start(int port) throws IOException {
        WebPageServer w = new WebPageServer(new File(System.getProperty("user.dir"), "stubs/data/web"));
        w.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        w.server.createContext("/", w);
        w.server.start();
        return w;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requested.add(path);
        File f = new File(root, path);
        boolean found = f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(f.toPath()) : "<html><body>Not found</body></html>".getBytes("UTF-8");
        ex.getResponseHeaders().put("Content-Type", Collections.singletonList("text/html; charset=utf-8"));
        ex.sendResponseHeaders(found ? 200 : 404, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("web pages on 127.0.0.1:" + (args.length > 0 ? args[0] : String.valueOf(PORT)));
        Thread.currentThread().join();
    }
}
