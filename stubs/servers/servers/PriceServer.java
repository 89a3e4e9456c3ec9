// Replacement-server code (test scope): the price server the app's PriceStreamingManager talks to,
// on the port user_setting names (PriceAPIPort). Frames are a 4-byte little-endian length followed
// by text. The client sends LOGIN=<yyyyMMdd-HHmmss>-<md5hex(PriceToken + stamp)> first (a wrong hash
// closes the connection), then REGISTER=/REGISTER_LE=/REGISTER_DLY=EX:CODE, UNREGISTER...=EX:CODE or
// ***ALL***, REQUEST=EX:CODE:..:.. and KA=API. Each registration and request is answered at once
// with a full quote line "EX\tCODE\tTYPE\tid=value\t..."; then, every tick, the price of each
// registered product moves by one tick (within 10% of the previous close), a board lot trades at it,
// and the changed fields (depth included) are pushed to every connection that registered it. Prices
// are the "product" records of the data file and are shared with the trade server, which executes
// orders the moves reach. The day's ticks are kept: a delayed registration (REGISTER_DLY) gets the
// figures as they stood the "price_server" record's delay_minutes ago (the latest tick that old, else
// the figures the data starts with), and each later tick as it comes due.
//
// Run on its own: java servers.PriceServer [dataFile]
package servers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public final class PriceServer {

    public final TradeData data;
    private final int port;
    private final String token;
    private final Random random = new Random(7);
    private final List<Conn> conns = Collections.synchronizedList(new ArrayList<Conn>());
    /** Every frame received, oldest first (tests look at these). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public volatile long tickMs = 1000;
    /** How far behind delayed registrations are. */
    private final long delayMs;
    /** "EX:CODE" -> the product's quote fields by the time (ms) they took effect. */
    private final Map<String, TreeMap<Long, Map<String, String>>> ticks = new HashMap<>();
    private volatile boolean running;
    private ServerSocket serverSocket;

    public PriceServer(TradeData data, int port) {
        this.data = data;
        this.port = port;
        this.token = data.one("user_setting").get("PriceToken");
        this.delayMs = (long) (TradeData.num(data.one("price_server").get("delay_minutes")) * 60000);
        for (Map<String, String> prod : data.records("product")) {
            keep(prod, fields(prod, false));
        }
    }

    public static int configuredPort(TradeData data) {
        return (int) TradeData.num(data.one("user_setting").get("PriceAPIPort"));
    }

    public PriceServer start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        running = true;
        daemon("price-server", new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Conn c = new Conn(serverSocket.accept());
                        conns.add(c);
                        daemon("price-conn", new Runnable() {
                            @Override
                            public void run() {
                                c.serve();
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        daemon("price-ticker", new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(tickMs);
                        tick();
                    } catch (Throwable t) {
                        // keep ticking
                    }
                }
            }
        });
        return this;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (Throwable t) {
            // ignore
        }
        dropAll();
    }

    public void dropAll() {
        for (Conn c : snapshot()) {
            c.close();
        }
    }

    public List<Conn> snapshot() {
        synchronized (conns) {
            return new ArrayList<>(conns);
        }
    }

    /** Moves every registered product by one tick and pushes the change. */
    void tick() {
        Set<String> codes = new LinkedHashSet<>();
        for (Conn c : snapshot()) {
            codes.addAll(c.registered.keySet());
        }
        for (String id : codes) {
            String[] p = id.split(":");
            Map<String, String> prod = data.product(p[0], p[1]);
            if (prod == null) {
                continue;
            }
            double tick = Math.max(0.001, TradeData.num(prod.get("tick")));
            double prev = TradeData.num(prod.get("prev_close"));
            double px = data.price(p[0], p[1]) + (random.nextBoolean() ? tick : -tick);
            px = Math.max(prev * 0.9, Math.min(prev * 1.1, px));
            data.setPrice(p[0], p[1], Math.round(px / tick) * tick);
            // each move is a board lot traded at the new price
            data.traded(p[0], p[1], TradeData.num(prod.get("lot")), data.price(p[0], p[1]));
            Map<String, String> f = fields(prod, false);
            keep(prod, f);
            Map<String, String> late = delayed(prod);
            for (Conn c : snapshot()) {
                String type = c.registered.get(id);
                if ("QUOTE".equals(type)) {
                    c.send(line(p[0], p[1], type, f));
                } else if (type != null && c.sentLate.put(id, late) != late) {
                    c.send(line(p[0], p[1], type, late));
                }
            }
        }
    }

    /** Keeps the product's fields as of now. */
    void keep(Map<String, String> prod, Map<String, String> f) {
        String id = prod.get("exchange") + ":" + prod.get("code");
        synchronized (ticks) {
            if (!ticks.containsKey(id)) {
                ticks.put(id, new TreeMap<Long, Map<String, String>>());
            }
            ticks.get(id).put(System.currentTimeMillis(), f);
        }
    }

    /** The product's fields as they stood delayMs ago: the latest kept that old, else the earliest. */
    Map<String, String> delayed(Map<String, String> prod) {
        synchronized (ticks) {
            TreeMap<Long, Map<String, String>> t = ticks.get(prod.get("exchange") + ":" + prod.get("code"));
            Map.Entry<Long, Map<String, String>> e = t.floorEntry(System.currentTimeMillis() - delayMs);
            return (e == null ? t.firstEntry() : e).getValue();
        }
    }

    /**
     * Quote fields by the ids the app reads; full adds the static ones (name, lot...). The day's
     * figures are the data's "day" record with the trades since, and the 5 bid and ask levels sit a
     * tick apart below and from the last price, each the broker and board lots its queue gives.
     */
    Map<String, String> fields(Map<String, String> prod, boolean full) {
        String ex = prod.get("exchange"), code = prod.get("code");
        double px = data.price(ex, code);
        double tick = TradeData.num(prod.get("tick"));
        double prev = TradeData.num(prod.get("prev_close"));
        double lot = TradeData.num(prod.get("lot"));
        double[] day = data.day(ex, code);
        Map<String, String> depth = data.first("day", "exchange", ex, "code", code);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("1", TradeData.fmt(px));
        if (day != null) {
            f.put("5", TradeData.fmt(day[1]));
            f.put("6", TradeData.fmt(day[2]));
            f.put("7", TradeData.fmt(day[3]));
            f.put("8", TradeData.fmt(day[4]));
        }
        f.put("11", TradeData.fmt(px - tick));
        f.put("12", TradeData.fmt(px));
        if (depth != null) {
            f.put("18", levels(depth.get("bid_queue"), px - tick, -tick, lot));
            f.put("19", levels(depth.get("ask_queue"), px, tick, lot));
            f.put("24", f.get("18").split(",|@")[2]);
            f.put("25", f.get("19").split(",|@")[2]);
        }
        if (full) {
            f.put("2", prod.get("name"));
            f.put("3", TradeData.fmt(prev));
            f.put("4", day == null ? null : TradeData.fmt(day[0]));
            f.put("9", prod.get("lot"));
            f.put("10", TradeData.fmt(tick));
            f.put("81", prod.containsKey("names") ? prod.get("names") : prod.get("name"));
        }
        return f;
    }

    /** "broker,price,volume@..." from a queue "broker:lots|..." of the data, from price by step. */
    static String levels(String queue, double price, double step, double lot) {
        StringBuilder sb = new StringBuilder();
        for (String level : queue.split("\\|")) {
            String[] q = level.split(":");
            sb.append(sb.length() > 0 ? "@" : "").append(q[0]).append(',').append(TradeData.fmt(price)).append(',')
                    .append(TradeData.fmt(TradeData.num(q[1]) * lot));
            price += step;
        }
        return sb.toString();
    }

    static String line(String ex, String code, String type, Map<String, String> f) {
        StringBuilder sb = new StringBuilder(ex).append('\t').append(code).append('\t').append(type);
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (e.getValue() != null) {
                sb.append('\t').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** One client connection with its registrations (EX:CODE -> quote type). */
    public final class Conn {
        final Socket socket;
        private final OutputStream out;
        public volatile boolean loggedIn;
        public final Map<String, String> registered = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        /** The delayed fields last sent for each delayed registration. */
        final Map<String, Map<String, String>> sentLate = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void serve() {
            try {
                while (true) {
                    String msg = new String(TradeServer.readFrame(socket.getInputStream()), StandardCharsets.UTF_8).trim();
                    received.add(msg);
                    int eq = msg.indexOf('=');
                    String cmd = eq < 0 ? msg : msg.substring(0, eq);
                    String arg = eq < 0 ? "" : msg.substring(eq + 1);
                    if (cmd.equals("LOGIN")) {
                        int dash = arg.lastIndexOf('-');
                        loggedIn = dash > 0 && arg.substring(dash + 1).equalsIgnoreCase(md5Hex(token + arg.substring(0, dash)));
                        if (!loggedIn) {
                            break;
                        }
                    } else if (!loggedIn) {
                        break;
                    } else if (cmd.startsWith("REGISTER")) {
                        String type = cmd.equals("REGISTER_DLY") ? "QUOTE_DLY" : "QUOTE";
                        for (String id : arg.split(",")) {
                            registered.put(id.trim(), type);
                            snapshot(id.trim(), type);
                        }
                    } else if (cmd.startsWith("UNREGISTER")) {
                        if (arg.contains("***ALL***")) {
                            registered.clear();
                        } else {
                            for (String id : arg.split(",")) {
                                registered.remove(id.trim());
                            }
                        }
                    } else if (cmd.equals("REQUEST")) {
                        String[] p = arg.split(":");
                        if (p.length >= 2) {
                            snapshot(p[0] + ":" + p[1], "QUOTE");
                        }
                    }
                }
            } catch (Throwable t) {
                // closed
            } finally {
                close();
            }
        }

        void snapshot(String id, String type) {
            String[] p = id.split(":");
            Map<String, String> prod = p.length == 2 ? data.product(p[0], p[1]) : null;
            if (prod != null) {
                Map<String, String> f = fields(prod, true);
                if (type.equals("QUOTE_DLY")) {
                    sentLate.put(id, delayed(prod));
                    f.putAll(sentLate.get(id));
                }
                send(line(p[0], p[1], type, f));
            } else if (p.length == 2) {
                // unknown products still get an answer, so the client's wait ends
                send(p[0] + "\t" + p[1] + "\tPRO_CHG");
            }
        }

        public synchronized void send(String line) {
            try {
                byte[] b = line.getBytes(StandardCharsets.UTF_8);
                out.write(TradeServer.header(b.length));
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        TradeData d = TradeData.load(args.length > 0 ? new java.io.File(args[0]) : TradeData.defaultFile());
        int port = configuredPort(d);
        new PriceServer(d, port).start();
        System.out.println("price server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
