// Replacement-server code (test scope): the data the trade and price servers work from, read from
// stubs/data/trade.txt, and the state they keep while running (balances, positions, orders, IPO
// applications, cash movements, current prices).
//
// File format: one record per line, "kind: key=value; key=value; ...". Values may hold | , = & :
// but not "; ". Lines starting with # are comments. Every record is kept under its kind, so an area
// can add its own kinds to the file and read them with records(kind).
package servers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TradeData {

    /** The data file of the project checkout the JVM runs in. */
    public static File defaultFile() {
        return new File(System.getProperty("stubs.data", "stubs/data/trade.txt"));
    }

    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    /** "ACCOUNT|CCY" -> balance. */
    private final Map<String, Double> cash = new LinkedHashMap<>();
    /** "ACCOUNT|EXCHANGE:PRODUCT" -> position fields (qty, avg_cost). */
    private final Map<String, Map<String, String>> positions = new LinkedHashMap<>();
    /** "EXCHANGE:PRODUCT" -> current price. */
    private final Map<String, Double> prices = new LinkedHashMap<>();
    /** "EXCHANGE:PRODUCT" -> the day's open, high, low, volume and turnover ("day" records, then trades). */
    private final Map<String, double[]> days = new LinkedHashMap<>();
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
    public final List<Map<String, String>> cashMoves = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> ipoApplications = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Run after each price change (e.g. to execute orders the new price reaches). */
    public final List<Runnable> priceWatchers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int nextOrderNo = 100001;
    private int nextCashId = 5001;

    public static TradeData load(File file) throws Exception {
        TradeData d = new TradeData();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int colon = line.indexOf(':');
                if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                    continue;
                }
                Map<String, String> rec = new LinkedHashMap<>();
                for (String part : line.substring(colon + 1).split("; ")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        rec.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
                d.add(line.substring(0, colon).trim(), rec);
            }
        } finally {
            in.close();
        }
        for (Map<String, String> c : d.records("cash")) {
            d.cash.put(key(c.get("account"), c.get("ccy")), num(c.get("amt")));
        }
        for (Map<String, String> p : d.records("position")) {
            d.positions.put(key(p.get("account"), p.get("exchange") + ":" + p.get("product")), new LinkedHashMap<>(p));
        }
        for (Map<String, String> p : d.records("product")) {
            d.prices.put(p.get("exchange") + ":" + p.get("code"), num(p.get("price")));
        }
        for (Map<String, String> p : d.records("day")) {
            double open = num(p.get("open")), px = d.price(p.get("exchange"), p.get("code"));
            d.days.put(p.get("exchange") + ":" + p.get("code"),
                    new double[] {open, Math.max(open, px), Math.min(open, px), num(p.get("volume")), num(p.get("turnover"))});
        }
        return d;
    }

    public synchronized void add(String kind, Map<String, String> rec) {
        List<Map<String, String>> l = records.get(kind);
        if (l == null) {
            l = new ArrayList<>();
            records.put(kind, l);
        }
        l.add(rec);
    }

    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> l = records.get(kind);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(l);
    }

    /** The records of a kind whose fields match the key/value pairs given. */
    public List<Map<String, String>> where(String kind, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> r : records(kind)) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (!kv[i + 1].equalsIgnoreCase(String.valueOf(r.get(kv[i])))) {
                    continue outer;
                }
            }
            out.add(r);
        }
        return out;
    }

    public Map<String, String> first(String kind, String... kv) {
        List<Map<String, String>> l = where(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The single "kind:" record used for settings (server, user_setting). */
    public Map<String, String> one(String kind) {
        Map<String, String> r = first(kind);
        return r == null ? new LinkedHashMap<String, String>() : r;
    }

    public Map<String, String> account(String code) {
        return code == null ? null : first("account", "code", code);
    }

    public Map<String, String> product(String exchange, String code) {
        return first("product", "exchange", String.valueOf(exchange), "code", String.valueOf(code));
    }

    // ---- prices ----

    public synchronized double price(String exchange, String code) {
        Double p = prices.get(exchange + ":" + code);
        return p == null ? 0 : p;
    }

    public void setPrice(String exchange, String code, double price) {
        synchronized (this) {
            prices.put(exchange + ":" + code, price);
        }
        for (Runnable r : priceWatchers) {
            r.run();
        }
    }

    /** The day's open, high, low, volume and turnover of a product, or null when the data has no "day" record of it. */
    public synchronized double[] day(String exchange, String code) {
        double[] d = days.get(exchange + ":" + code);
        return d == null ? null : d.clone();
    }

    /** A trade of qty at price: the day's volume, turnover, high and low take it in. */
    public synchronized void traded(String exchange, String code, double qty, double price) {
        double[] d = days.get(exchange + ":" + code);
        if (d != null) {
            d[1] = Math.max(d[1], price);
            d[2] = Math.min(d[2], price);
            d[3] += qty;
            d[4] += qty * price;
        }
    }

    // ---- cash ----

    public synchronized double cash(String account, String ccy) {
        Double c = cash.get(key(account, ccy));
        return c == null ? 0 : c;
    }

    public synchronized void addCash(String account, String ccy, double amount) {
        cash.put(key(account, ccy), cash(account, ccy) + amount);
    }

    public synchronized List<String> currenciesOf(String account) {
        List<String> out = new ArrayList<>();
        for (String k : cash.keySet()) {
            if (k.startsWith(account.toUpperCase(Locale.ENGLISH) + "|")) {
                out.add(k.substring(k.indexOf('|') + 1));
            }
        }
        return out;
    }

    /** Rate to the base currency from the currency records (1 when unknown). */
    public double rate(String ccy) {
        Map<String, String> c = first("currency", "ccy", String.valueOf(ccy));
        return c == null ? 1 : num(c.get("rate"));
    }

    public String baseCcy() {
        Map<String, String> c = first("currency", "base", "Y");
        return c == null ? "HKD" : c.get("ccy");
    }

    /** Cash not held for outstanding buy orders or IPO applications. */
    public synchronized double availableCash(String account, String ccy) {
        double held = 0;
        synchronized (orders) {
            for (Order o : orders) {
                if (o.account.equalsIgnoreCase(account) && o.isOpen() && "B".equals(o.bs) && ccy.equals(o.ccy)) {
                    held += o.price * o.outstanding();
                }
            }
        }
        return cash(account, ccy) - held;
    }

    // ---- positions ----

    public synchronized List<Map<String, String>> positionsOf(String account) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : positions.entrySet()) {
            if (e.getKey().startsWith(account.toUpperCase(Locale.ENGLISH) + "|")) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    public synchronized long qty(String account, String exchange, String product) {
        Map<String, String> p = positions.get(key(account, exchange + ":" + product));
        return p == null ? 0 : (long) num(p.get("qty"));
    }

    /** Holdings not already offered by outstanding sell orders. */
    public synchronized long availableQty(String account, String exchange, String product) {
        long offered = 0;
        synchronized (orders) {
            for (Order o : orders) {
                if (o.account.equalsIgnoreCase(account) && o.isOpen() && "S".equals(o.bs)
                        && o.exchange.equals(exchange) && o.product.equals(product)) {
                    offered += o.outstanding();
                }
            }
        }
        return qty(account, exchange, product) - offered;
    }

    /** Applies a fill: quantity and average cost of the position, and the cash of its currency. */
    public synchronized void applyFill(Order o, long qty, double price) {
        String k = key(o.account, o.exchange + ":" + o.product);
        Map<String, String> p = positions.get(k);
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("account", o.account);
            p.put("exchange", o.exchange);
            p.put("product", o.product);
            p.put("qty", "0");
            p.put("avg_cost", "0");
            positions.put(k, p);
        }
        traded(o.exchange, o.product, qty, price);
        long have = (long) num(p.get("qty"));
        double avg = num(p.get("avg_cost"));
        if ("B".equals(o.bs)) {
            long now = have + qty;
            p.put("avg_cost", fmt(now == 0 ? 0 : (avg * have + price * qty) / now));
            p.put("qty", String.valueOf(now));
            addCash(o.account, o.ccy, -price * qty);
        } else {
            p.put("qty", String.valueOf(have - qty));
            addCash(o.account, o.ccy, price * qty);
        }
    }

    // ---- orders ----

    public synchronized Order newOrder() {
        Order o = new Order();
        o.orderNo = String.valueOf(nextOrderNo++);
        o.createTime = now();
        o.updatedTime = o.createTime;
        return o;
    }

    public Order order(String account, String orderNo) {
        synchronized (orders) {
            for (Order o : orders) {
                if (o.orderNo.equals(orderNo) && o.account.equalsIgnoreCase(account)) {
                    return o;
                }
            }
        }
        return null;
    }

    public synchronized String nextCashId() {
        return String.valueOf(nextCashId++);
    }

    /** An order the server keeps, with its status and fills. */
    public static final class Order {
        public String orderNo, account, exchange, product, bs, orderType, validity, ccy, inputChannel = "I";
        public String status = "NEW", rejectReason, createTime, updatedTime, lastAction = "Add";
        public double price, execPrice;
        public long qty, execQty;
        public final List<Map<String, String>> trades = new ArrayList<>();

        public long outstanding() {
            return isOpen() ? qty - execQty : 0;
        }

        public boolean isOpen() {
            return "NEW".equals(status) || "PEX".equals(status);
        }
    }

    // ---- helpers ----

    public static String key(String account, String rest) {
        return String.valueOf(account).toUpperCase(Locale.ENGLISH) + "|" + rest;
    }

    public static double num(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Plain decimal text with up to 4 decimals and no trailing zeros. */
    public static String fmt(double v) {
        String s = String.format(Locale.ENGLISH, "%.4f", v);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
