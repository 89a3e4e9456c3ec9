// Replacement server (test scope): the DZHI quote meter and quote login, from stubs/data/dzhi.properties.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the DZHI web services the app calls over HTTP (the real ones can't be reached):
 * the quote meter at hk1.dzhintl.com/dzhi_qm/ (check_credit.php: the account's credit;
 * request.php: charges one quote per symbol) and the DZHI quote login (the md_iv_conn_info URL the
 * trade server hands out, here /dzhi_qm/md_login.php). Test-scope plain Java: tests start it
 * in-process with start(port) (stubs/hosts points hk1.dzhintl.com at 127.0.0.1), or run it alone:
 * java stubservers.DzhiHttpServer [port]. It answers from stubs/data/dzhi.properties and counts
 * usage per account (the login inside the "ac" code) while it runs.
 */
public final class DzhiHttpServer implements HttpHandler {

    private final Properties data = new Properties();
    /** account -> Usage_1, Usage_2, Usage_3 */
    private final Map<String, int[]> usage = new HashMap<>();
    private int sessions;
    private HttpServer server;

    public DzhiHttpServer() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("stubs.data", "stubs/data") + "/dzhi.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    public static DzhiHttpServer start(int port) throws IOException {
        DzhiHttpServer service = new DzhiHttpServer();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.register(service.server);
        service.server.start();
        return service;
    }

    /** Adds this service's pages to a server that also serves others on the same host. */
    public void register(HttpServer httpServer) {
        httpServer.createContext("/dzhi_qm/check_credit.php", this);
        httpServer.createContext("/dzhi_qm/request.php", this);
        httpServer.createContext("/dzhi_qm/md_login.php", this);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("DZHI quote meter and login service on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] auth = decrypt(query.get("ac"));
        String path = exchange.getRequestURI().getPath();
        String reply;
        if (auth == null) {
            reply = "{\"error\":4}";
        } else if (path.endsWith("check_credit.php")) {
            reply = credit(auth[1]);
        } else if (path.endsWith("request.php")) {
            reply = charge(auth[1], Integer.parseInt(query.get("Usage_Type")), query.get("symbol"));
        } else {
            reply = login(auth);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The "ac" code: hex of Blowfish/ECB over "a|b|c..." padded with spaces; null when it doesn't decrypt. */
    private String[] decrypt(String ac) {
        try {
            byte[] bytes = new byte[ac.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(ac.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(data.getProperty("secretKey").getBytes(StandardCharsets.UTF_8), "Blowfish"));
            String[] parts = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim().split("\\|");
            return parts.length >= 3 ? parts : null;
        } catch (Exception e) {
            return null;
        }
    }

    private int allocated(String account) {
        return Integer.parseInt(data.getProperty("meter." + account + ".allocated", data.getProperty("meter.allocated")));
    }

    private int hitLimit(String account) {
        return Integer.parseInt(data.getProperty("meter." + account + ".hitLimit", data.getProperty("meter.hitLimit")));
    }

    private synchronized String credit(String account) {
        int[] used = usage.computeIfAbsent(account, k -> new int[3]);
        return String.format("{\"Total_Allocated\":\"%d\",\"Usage_1\":\"%d\",\"Usage_2\":\"%d\",\"Usage_3\":\"%d\",\"Hit_Limit\":\"%d\"}",
                allocated(account), used[0], used[1], used[2], hitLimit(account));
    }

    /** One quote per symbol while the account has credit left (allocation plus hit limit). */
    private synchronized String charge(String account, int usageType, String symbols) {
        int[] used = usage.computeIfAbsent(account, k -> new int[3]);
        StringBuilder reply = new StringBuilder("{");
        for (String symbol : symbols.split(",")) {
            boolean ok = used[0] + used[1] + used[2] < allocated(account) + hitLimit(account);
            if (ok) {
                used[usageType - 1]++;
            }
            reply.append(reply.length() > 1 ? "," : "").append(String.format("\"%s\":{\"response\":\"%s\"}", symbol, ok ? "OK" : "NO_QUOTA"));
        }
        return reply.append("}").toString();
    }

    /**
     * auth = broker|login|password|group|time. Answers error 0 with the login's service (type 0
     * real-time, 2 snapshot, 1 none) or the error the data gives it; a wrong login or password is
     * error 4 (unknown).
     */
    private synchronized String login(String[] auth) {
        String entry = auth.length >= 5 ? data.getProperty("login." + auth[1]) : null;
        if (entry == null) {
            return "{\"error\":4}";
        }
        String[] fields = entry.split(",");
        if (!fields[0].equals(auth[2])) {
            return "{\"error\":4}";
        }
        if (fields[1].startsWith("error")) {
            return String.format("{\"error\":%s}", fields[1].substring(5));
        }
        String session = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + (++sessions);
        return String.format("{\"error\":0,\"session\":\"%s\",\"service list\":[{\"type\":%s,\"expiry\":\"%s\"}]}", session, fields[1], fields[2]);
    }
}
