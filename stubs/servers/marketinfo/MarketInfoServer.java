// Replacement server (test scope): the market-info web services, answering from stubs/data/marketinfo.json.
package marketinfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the market-info web services the app calls (quote server dzhi_qm, news server
 * dzhi_news and the KE news list, the market-info host's ind.aspx / ci.aspx, the HKEX
 * fundamentals fd.aspx). Answers with JSON computed from stubs/data/marketinfo.json: rankings are
 * sorted by change %, lists filtered by membership, A/H premiums, growth rates, payout, P/E and
 * yield worked out from the stored figures, lists paged by page/size.
 * Test-scope; started in-process by tests (start()), or on its own: java marketinfo.MarketInfoServer [port] [data].
 */
public final class MarketInfoServer {

    private static HttpServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;

    /**
     * The port-80 server of the test JVM, started once: these pages plus the DZHI quote meter and
     * login pages (stubservers.DzhiHttpServer) and the A/H mapping pages (stubservers.AHMappingHttpServer),
     * which share the hk1.dzhintl.com and prod.mktinfo.example hosts, and corp.example's disclaimer
     * pages (/common/, served from stubs/data/web by stubservers.WebPageServer).
     */
    public static synchronized HttpServer start() throws IOException {
        if (running == null) {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            new MarketInfoServer(new File(System.getProperty("stubs.data", "stubs/data") + "/marketinfo.json")).register(running);
            new stubservers.DzhiHttpServer().register(running);
            new stubservers.AHMappingHttpServer().register(running);
            running.createContext("/common/", new stubservers.WebPageServer(new File(System.getProperty("user.dir"), "stubs/data/web")));
            running.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 80), 0);
        new MarketInfoServer(new File(args.length > 1 ? args[1] : "stubs/data/marketinfo.json")).register(server);
        server.start();
        System.out.println("market-info services on 127.0.0.1:" + server.getAddress().getPort());
    }

    public MarketInfoServer(File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
    }

    /** Adds these pages to a server (they answer every path no other context claims). */
    public void register(HttpServer httpServer) {
        httpServer.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Object body;
        try {
            if (path.endsWith("/quote/list")) body = rankings(q);
            else if (path.endsWith("/quote/industry")) body = industryStocks(q);
            else if (path.endsWith("/quote/index")) body = indexes(q);
            else if (path.endsWith("/quote/ah")) body = ahShares(q);
            else if (path.endsWith("/ind.aspx")) body = industries(q);
            else if (path.endsWith("/ci.aspx")) body = companyInfo(q);
            else if (path.endsWith("/fd.aspx")) body = fundamentals(q);
            else if (path.endsWith("/news/list")) body = news(q, "type", q.get("type"));
            else if (path.endsWith("/news/company")) body = news(q, "stock", q.getOrDefault("code", "").replace(".hk", ""));
            else if (path.endsWith("/news/detail")) body = news(q, "id", q.get("id"));
            else if (path.endsWith(".pdf")) body = "%PDF-1.4\n%stub attachment\n";
            else if (path.endsWith("/chart.aspx")) body = chart(q);
            else body = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body
                : body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                : body instanceof String ? "application/pdf" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Name field for a locale tag (lang) or charset name (lg). */
    private static String nameKey(Map<String, String> q) {
        String lang = q.containsKey("lang") ? q.get("lang") : q.getOrDefault("lg", "");
        if (lang.equals("zh-hk") || lang.equals("big5")) return "cht";
        if (lang.equals("zh-cn") || lang.equals("gb")) return "chs";
        return "eng";
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double changePct(JsonNode s) {
        double prev = s.path("prev").asDouble();
        return prev == 0 ? 0 : (s.path("last").asDouble() - prev) / prev * 100;
    }

    private ObjectNode quoteRow(JsonNode s) {
        ObjectNode row = mapper.createObjectNode();
        double prev = s.path("prev").asDouble(), last = s.path("last").asDouble();
        row.put("s_symbol", s.path("code").asText());
        row.put("s_altname1", s.path("cht").asText());
        row.put("s_altname2", s.path("chs").asText());
        row.put("s_longname", s.path("eng").asText());
        row.put("l_day_open", s.path("open").asDouble());
        row.put("l_day_high", s.path("high").asDouble());
        row.put("l_day_low", s.path("low").asDouble());
        row.put("l_last", last);
        row.put("l_prev", prev);
        row.put("l_change", Math.round((last - prev) * 1000) / 1000.0);
        row.put("l_chgpct", Math.round(changePct(s) * 1000) / 1000.0);
        row.put("l_vol", s.path("vol").asText());
        row.put("l_value", s.path("value").asText());
        row.put("l_timestamp", data.path("time").asText());
        row.put("response", "OK");
        return row;
    }

    private List<JsonNode> stocks() {
        List<JsonNode> list = new ArrayList<>();
        data.path("stocks").forEach(list::add);
        return list;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Top gainers of a kind (stock, warrant, CBBC), or the members of a named list. */
    private ArrayNode rankings(Map<String, String> q) {
        String listName = q.getOrDefault("listname", "");
        List<JsonNode> picked = new ArrayList<>();
        String kind = listName.equals("topgainer20%") ? "S" : listName.equals("topgainerw%") ? "W" : listName.equals("topgainerc%") ? "C" : null;
        for (JsonNode s : stocks()) {
            boolean member = false;
            for (JsonNode l : s.path("lists")) member |= l.asText().equals(listName);
            if (kind != null ? s.path("type").asText().equals(kind) : member) picked.add(s);
        }
        if (kind != null) picked.sort(Comparator.comparingDouble(MarketInfoServer::changePct).reversed());
        else picked.sort(Comparator.comparing(s -> s.path("code").asText()));
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode s : page(picked, 1, intParam(q, "records", 20))) out.add(quoteRow(s));
        return out;
    }

    private ArrayNode industryStocks(Map<String, String> q) {
        List<JsonNode> picked = new ArrayList<>();
        for (JsonNode s : stocks()) {
            if (s.path("type").asText().equals("S") && s.path("industry").asText().equals(q.get("industry"))) picked.add(s);
        }
        picked.sort(Comparator.comparing(s -> s.path("code").asText()));
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode s : page(picked, intParam(q, "page", 1), intParam(q, "size", 20))) out.add(quoteRow(s));
        return out;
    }

    private ArrayNode indexes(Map<String, String> q) {
        ArrayNode out = mapper.createArrayNode();
        List<String> codes = java.util.Arrays.asList(q.getOrDefault("codes", "").split(","));
        for (JsonNode index : data.path("indexes")) {
            if (index.path("region").asText().equals(q.get("region")) && codes.contains(index.path("code").asText())) {
                out.add(quoteRow(index));
            }
        }
        return out;
    }

    /** H price, A price and the A share's premium over H, A converted to HKD. */
    private ArrayNode ahShares(Map<String, String> q) {
        String key = nameKey(q);
        double rate = data.path("cnyhkd").asDouble();
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode s : stocks()) {
            JsonNode a = s.path("a");
            if (a.isMissingNode()) continue;
            ObjectNode row = out.addObject();
            row.put("hsymbol", s.path("code").asText());
            row.put("hname", s.path(key).asText());
            row.put("hlast", s.path("last").asDouble());
            row.put("hchgpct", Math.round(changePct(s) * 1000) / 1000.0);
            row.put("asymbol", a.path("code").asText());
            row.put("aname", a.path(key).asText());
            row.put("alast", a.path("last").asDouble());
            row.put("achgpct", Math.round(changePct(a) * 1000) / 1000.0);
            double premium = (a.path("last").asDouble() * rate / s.path("last").asDouble() - 1) * 100;
            row.put("premium", Math.round(premium * 1000) / 1000.0);
            row.put("s_refsymbol", a.path("code").asText());
            row.put("response", "OK");
        }
        return out;
    }

    private ObjectNode industries(Map<String, String> q) {
        String key = nameKey(q);
        ObjectNode out = mapper.createObjectNode();
        ArrayNode list = out.putArray("inl");
        for (JsonNode i : data.path("industries")) {
            list.addObject().put("ic", i.path("code").asText()).put("in", i.path(key).asText());
        }
        return out;
    }

    /** A product by code; a code of digits is taken as the HKEX code it pads to ("700" is 00700). */
    private JsonNode stock(String code) {
        if (code != null && code.matches("\\d{1,5}")) {
            code = String.format("%05d", Integer.parseInt(code));
        }
        for (JsonNode s : stocks()) {
            if (s.path("code").asText().equals(code)) return s;
        }
        return null;
    }

    private ObjectNode stockHead(JsonNode s, String key) {
        ObjectNode out = mapper.createObjectNode();
        out.put("pc", s.path("code").asText());
        out.put("pn", s.path(key).asText());
        out.put("ec", "HKEX");
        out.put("pt", s.path("type").asText());
        if (s.has("cpt")) out.put("cpt", s.path("cpt").asText());
        return out;
    }

    private static double growth(double now, double before) {
        return before == 0 ? 0 : Math.round((now - before) / Math.abs(before) * 10000) / 100.0;
    }

    /** Company info by t: icp profile, ipl P&L, ibs balance sheet, icf ratios, idr dividends, irw/irc related, dra all dividends. */
    private ObjectNode companyInfo(Map<String, String> q) {
        String t = q.getOrDefault("t", ""), key = nameKey(q);
        if (t.equals("dra")) return allDividends(q, key);
        JsonNode s = stock(q.get("pc"));
        if (s == null) return mapper.createObjectNode();
        ObjectNode out = stockHead(s, key);
        String period = q.getOrDefault("pd", "a");
        switch (t) {
            case "icp": {
                JsonNode p = s.path("profile");
                out.put("ch", p.path("chairman").asText());
                out.put("si", p.path("shares").asText());
                out.put("d", p.path("date").asText());
                out.put("p", p.path("text").asText());
                for (JsonNode i : data.path("industries")) {
                    if (i.path("code").asText().equals(s.path("industry").asText())) out.put("ind", i.path(key).asText());
                }
                break;
            }
            case "ipl": {
                JsonNode pl = s.path("pl");
                out.put("plt", pl.path("type").asText());
                ArrayNode rows = out.putArray("plrl");
                JsonNode periods = pl.path(period);
                for (int i = 0; i < periods.size(); i++) {
                    ObjectNode row = ((ObjectNode) periods.get(i)).deepCopy();
                    JsonNode before = periods.get(i + 1);
                    if (before != null) {
                        row.put("tog", growth(row.path("to").asDouble(), before.path("to").asDouble()));
                        row.put("npg", growth(row.path("np").asDouble(), before.path("np").asDouble()));
                    }
                    row.put("u", pl.path("u").asText());
                    row.put("c", pl.path("c").asText());
                    rows.add(row);
                }
                break;
            }
            case "ibs": {
                JsonNode bs = s.path("bs");
                out.put("bst", bs.path("type").asText());
                ArrayNode rows = out.putArray("bsrl");
                for (JsonNode p : bs.path(period)) {
                    rows.add(((ObjectNode) p).deepCopy().put("u", bs.path("u").asText()).put("c", bs.path("c").asText()));
                }
                break;
            }
            case "icf": {
                JsonNode cf = s.path("cf");
                ArrayNode rows = out.putArray("cfrl");
                JsonNode periods = cf.path(period);
                double last = s.path("last").asDouble();
                for (int i = 0; i < periods.size(); i++) {
                    ObjectNode row = ((ObjectNode) periods.get(i)).deepCopy();
                    double eps = row.path("eps").asDouble(), dps = row.path("dps").asDouble();
                    JsonNode before = periods.get(i + 1);
                    if (before != null) {
                        row.put("epsg", growth(eps, before.path("eps").asDouble()));
                        row.put("npg", growth(row.path("np").asDouble(), before.path("np").asDouble()));
                    }
                    row.put("dp", eps == 0 ? 0 : Math.round(dps / eps * 10000) / 100.0);
                    row.put("pe", eps == 0 ? 0 : Math.round(last / eps * 100) / 100.0);
                    row.put("y", last == 0 ? 0 : Math.round(dps / last * 10000) / 100.0);
                    row.put("c", cf.path("c").asText());
                    rows.add(row);
                }
                break;
            }
            case "idr": {
                ArrayNode rows = out.putArray("drl");
                for (JsonNode d : s.path("dividends")) rows.add(dividendRow(s, d, key));
                break;
            }
            case "irw":
            case "irc": {
                ArrayNode rows = out.putArray("prl");
                String kind = t.equals("irw") ? "W" : "C";
                for (JsonNode r : stocks()) {
                    if (r.path("type").asText().equals(kind) && r.path("underlying").asText().equals(s.path("code").asText())) {
                        rows.add(stockHead(r, key));
                    }
                }
                break;
            }
            default:
                break;
        }
        return out;
    }

    private ObjectNode dividendRow(JsonNode s, JsonNode d, String key) {
        ObjectNode row = mapper.createObjectNode();
        row.put("pc", s.path("code").asText());
        row.put("pn", s.path(key).asText());
        row.put("ec", "HKEX");
        row.put("dr", d.path("dr").asDouble());
        row.put("dc", d.path("dc").asText());
        row.put("ad", d.path("announce").asText());
        row.put("yed", d.path("yearEnded").asText());
        row.put("dp", d.path("event").asText());
        row.put("dt", d.path("dt").asText());
        row.put("di", d.path("info").asText());
        row.put("bdf", d.path("bdf").asText());
        row.put("bdt", d.path("bdt").asText());
        row.put("ed", d.path("ed").asText());
        row.put("pd", d.path("pd").asText());
        return row;
    }

    /** Every company's dividend announcements, newest first, one page. */
    private ObjectNode allDividends(Map<String, String> q, String key) {
        List<ObjectNode> all = new ArrayList<>();
        for (JsonNode s : stocks()) {
            for (JsonNode d : s.path("dividends")) all.add(dividendRow(s, d, key));
        }
        all.sort(Comparator.comparing((ObjectNode r) -> r.path("ad").asText()).reversed());
        ObjectNode out = mapper.createObjectNode();
        ArrayNode rows = out.putArray("drl");
        page(all, intParam(q, "page", 1), intParam(q, "size", 10)).forEach(rows::add);
        return out;
    }

    /** HKEX fundamentals of one product (pc): type, market flags, ratios and ranges. */
    private ObjectNode fundamentals(Map<String, String> q) {
        JsonNode s = stock(q.get("pc"));
        ObjectNode out = mapper.createObjectNode();
        if (s == null) return out;
        double last = s.path("last").asDouble();
        out.put("pt", s.path("type").asText());
        // Shanghai / Shenzhen Connect: the stock is on the data set's SHCONNECT / SZCONNECT list
        out.put("sh", onList(s, "SHCONNECT") ? "Y" : "N");
        out.put("sz", onList(s, "SZCONNECT") ? "Y" : "N");
        JsonNode cf = s.path("cf").path("a").path(0);
        double eps = cf.path("eps").asDouble(), dps = cf.path("dps").asDouble();
        out.put("pe", eps == 0 ? "" : String.valueOf(Math.round(last / eps * 100) / 100.0));
        out.put("y", last == 0 ? "" : String.valueOf(Math.round(dps / last * 10000) / 100.0));
        double shares = s.path("profile").path("shares").asDouble();
        out.put("mc", String.valueOf(shares * last));
        // the 1-month and 52-week ranges the data set has ("month", "year": [low, high])
        for (String[] range : new String[][] {{"month", "ml", "mh"}, {"year", "yl", "yh"}}) {
            if (s.has(range[0])) {
                out.put(range[1], s.path(range[0]).path(0).asText());
                out.put(range[2], s.path(range[0]).path(1).asText());
            }
        }
        return out;
    }

    private static boolean onList(JsonNode s, String list) {
        for (JsonNode l : s.path("lists")) {
            if (l.asText().equals(list)) return true;
        }
        return false;
    }

    /** A chart image of the requested size: the day's low-to-last move as a line. */
    private byte[] chart(Map<String, String> q) {
        try {
            int w = Math.max(1, intParam(q, "w", 100)), h = Math.max(1, intParam(q, "h", 60));
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            JsonNode s = stock(q.get("pc"));
            double up = s == null ? 0 : s.path("last").asDouble() - s.path("prev").asDouble();
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(up >= 0 ? java.awt.Color.GREEN : java.awt.Color.RED);
            g.drawLine(0, up >= 0 ? h - 1 : 0, w - 1, up >= 0 ? 0 : h - 1);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** News whose field equals value, newest first, one page (one item for a detail). */
    private ArrayNode news(Map<String, String> q, String field, String value) {
        String key = nameKey(q);
        List<JsonNode> picked = new ArrayList<>();
        for (JsonNode n : data.path("news")) {
            if (n.path(field).asText().equals(value)) picked.add(n);
        }
        picked.sort(Comparator.comparing((JsonNode n) -> n.path("time").asText()).reversed());
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : page(picked, intParam(q, "page", 1), intParam(q, "size", 20))) {
            ObjectNode row = out.addObject();
            row.put("NewsID", n.path("id").asText());
            row.put("Headline", n.path(key).asText());
            row.put("NewsDatetime", n.path("time").asText());
            row.put("Stock", n.path("stock").asText());
            row.put("Story", n.path("story").asText());
        }
        return out;
    }
}
