// Replacement for the chart-data HTTP service (test scope). It answers
//   GET /hdata.php?symbol=<product>&delay=<0|1>&range=<0|5|36>
// with a gzip CSV "Time,Open,High,Low,Last,Volume" read from stubs/data/chart/<product>_<range>.csv
// (range 0 intraday, 5 five days, 36 three years; a made-up random-walk data set). A product or
// range without a file gets an empty gzip body. Started in-process by the tests, or on its own:
//   java chartdata.ChartDataServer   (from the project root; listens on 127.0.0.1:18088)
package chartdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class ChartDataServer {
    public static final int PORT = 18088;

    private final File dataDir;
    private HttpServer server;

    public ChartDataServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/hdata.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                File csv = new File(dataDir, query.get("symbol") + "_" + query.get("range") + ".csv");
                byte[] body = gzip(csv.isFile() ? Files.readAllBytes(csv.toPath()) : new byte[0]);
                exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(data);
        zip.close();
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new ChartDataServer(new File("stubs/data/chart")).start();
        System.out.println("chart data on 127.0.0.1:" + PORT);
    }
}
