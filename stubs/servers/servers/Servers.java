// Replacement-server code (test scope): the trade and price servers together on one data set, as
// tests and the README's start command use them.
//
// Run: java servers.Servers [dataFile]
package servers;

import java.io.File;

public final class Servers {

    public final TradeData data;
    public final TradeServer trade;
    public final PriceServer price;

    private Servers(TradeData data) throws Exception {
        this.data = data;
        this.trade = new TradeServer(data, TradeServer.PORT).start();
        this.price = new PriceServer(data, PriceServer.configuredPort(data)).start();
    }

    /** Starts both servers on a fresh copy of the data file (state starts anew each time). */
    public static Servers start() throws Exception {
        return start(TradeData.defaultFile());
    }

    public static Servers start(File dataFile) throws Exception {
        return new Servers(TradeData.load(dataFile));
    }

    public void stop() {
        trade.stop();
        price.stop();
    }

    public static void main(String[] args) throws Exception {
        Servers s = start(args.length > 0 ? new File(args[0]) : TradeData.defaultFile());
        System.out.println("trade server on 127.0.0.1:" + TradeServer.PORT + ", price server on 127.0.0.1:"
                + PriceServer.configuredPort(s.data));
        Thread.currentThread().join();
    }
}
