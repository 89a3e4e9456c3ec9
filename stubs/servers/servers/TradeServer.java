// Replacement-server code (test scope): the trade server the app's TradeConnection talks to on
// 127.0.0.1:28120. Frames are a 4-byte little-endian length followed by UTF-8 XML. On each new
// connection it sends connection_session_setting, then user_setting; after that it answers every
// request through the handler registered for its kind (see Area, Areas), and anything without a
// handler with an error reply (Error.UnsupportedRequest), so the client never waits in vain.
//
// Run on its own: java servers.TradeServer [dataFile]  (from the checkout root; see README).
package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TradeServer {

    public static final int PORT = 28120;

    public final TradeData data;
    private final int port;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
    /** Session id -> account, kept after the connection closes so a reconnect can resume. */
    private final Map<String, String> sessionAccounts = Collections.synchronizedMap(new HashMap<String, String>());
    /** Every request received, oldest first (tests look at these). */
    public final List<Msg.Req> received = Collections.synchronizedList(new ArrayList<Msg.Req>());
    private ServerSocket serverSocket;

    public TradeServer(TradeData data, int port) {
        this.data = data;
        this.port = port;
        for (Area a : Areas.all()) {
            a.register(this);
        }
    }

    /** Registers (or replaces) the handler of a request kind, e.g. "order_action:Add". */
    public void on(String kind, Handler h) {
        handlers.put(kind, h);
    }

    public TradeServer start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Session s = new Session(serverSocket.accept());
                        sessions.add(s);
                        Thread st = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                s.serve();
                            }
                        }, "trade-session");
                        st.setDaemon(true);
                        st.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "trade-server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (Throwable t) {
            // ignore
        }
        dropAll();
    }

    /** Closes every client connection, as a network drop would. */
    public void dropAll() {
        for (Session s : snapshot()) {
            s.close();
        }
    }

    public List<Session> snapshot() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    /** Sends a pushed message to every connection logged in to the account. */
    public void pushToAccount(String account, Msg.Out m) {
        for (Session s : snapshot()) {
            if (account.equalsIgnoreCase(String.valueOf(s.account))) {
                s.send(m);
            }
        }
    }

    public void bindSession(Session s, String account) {
        s.account = account;
        sessionAccounts.put(s.sessionId, account);
    }

    public String accountOfSession(String sessionId) {
        return sessionId == null ? null : sessionAccounts.get(sessionId);
    }

    /** Waits until a request of this kind has arrived (after 'from' earlier ones); null on timeout. */
    public Msg.Req await(String kind, int from, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (int i = from; i < received.size(); i++) {
                    if (received.get(i).kind.equals(kind)) {
                        return received.get(i);
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    public Msg.Out userSetting(String sessionId, String appMode) {
        Msg.Out m = Msg.message("user_setting").el("SessionID", sessionId);
        Map<String, String> us = new LinkedHashMap<>(data.one("user_setting"));
        if (appMode != null) {
            us.put("APPMode", appMode);
        }
        return m.els(us);
    }

    /** One client connection. Areas keep per-connection state in 'state'. */
    public final class Session {
        final Socket socket;
        private final OutputStream out;
        public final String sessionId = UUID.randomUUID().toString().replace("-", "");
        /** Account code once client_auth succeeded. */
        public volatile String account;
        /** True once every factor of the login has passed. */
        public volatile boolean authenticated;
        public final Map<String, Object> state = Collections.synchronizedMap(new HashMap<String, Object>());

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public TradeServer server() {
            return TradeServer.this;
        }

        void serve() {
            try {
                Map<String, String> srv = data.one("server");
                send(Msg.message("connection_session_setting").el("PubKey", srv.get("PubKey"))
                        .el("ConnectionKey", srv.get("ConnectionKey")).el("SiteID", srv.get("SiteID")));
                send(userSetting(sessionId, null));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] body = readFrame(in);
                    Msg.Req req = Msg.parse(body);
                    received.add(req);
                    Msg.Out reply;
                    try {
                        Handler h = handlers.get(req.kind);
                        reply = h == null ? Msg.reply("response", req).error("Error.UnsupportedRequest", "Unsupported request: " + req.kind) : h.handle(this, req);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        reply = Msg.reply("response", req).error("Error.Server", String.valueOf(t));
                    }
                    if (reply != null) {
                        send(reply);
                    }
                }
            } catch (Throwable t) {
                // connection closed
            } finally {
                close();
            }
        }

        public synchronized void send(Msg.Out m) {
            try {
                byte[] b = m.toXml().getBytes(StandardCharsets.UTF_8);
                out.write(header(b.length));
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    static byte[] header(int len) {
        return new byte[]{(byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)};
    }

    static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] h = new byte[4];
        d.readFully(h);
        int len = (h[0] & 0xFF) | (h[1] & 0xFF) << 8 | (h[2] & 0xFF) << 16 | (h[3] & 0xFF) << 24;
        byte[] b = new byte[len];
        d.readFully(b);
        return b;
    }

    public static void main(String[] args) throws Exception {
        TradeData d = TradeData.load(args.length > 0 ? new java.io.File(args[0]) : TradeData.defaultFile());
        new TradeServer(d, PORT).start();
        System.out.println("trade server on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
