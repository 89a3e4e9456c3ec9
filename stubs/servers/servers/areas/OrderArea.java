// Replacement-server code (test scope): orders. Rules:
// - an order is rejected (REJ, with reject_reason) for an unknown product, a quantity that is not a
//   positive multiple of the lot, a limit price that is not positive, not enough available cash for
//   a buy (cash less outstanding buys) or not enough available holdings for a sell;
// - otherwise it is queued (NEW) and executes in full (FEX) at once or later when the market price
//   reaches it: a buy when price >= market, a sell when price <= market; market (M) and auction (A)
//   orders execute at the market price. A fill updates position, average cost and cash;
// - NEW orders can be updated (price, qty) and cancelled (CAN).
// Each change is pushed as order_notification (and trade_notification for a fill) to the account.
package servers.areas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeData;
import servers.TradeData.Order;
import servers.TradeServer;

public final class OrderArea implements Area {

    @Override
    public void register(final TradeServer server) {
        final TradeData data = server.data;
        data.priceWatchers.add(new Runnable() {
            @Override
            public void run() {
                List<Order> open = new ArrayList<>();
                synchronized (data.orders) {
                    for (Order o : data.orders) {
                        if (o.isOpen()) {
                            open.add(o);
                        }
                    }
                }
                for (Order o : open) {
                    match(server, o);
                }
            }
        });

        server.on("order_action:Add", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Order o = data.newOrder();
                o.account = s.account;
                o.exchange = r.get("exchange_code");
                o.product = r.get("product_code");
                o.bs = r.get("bs_flag");
                o.orderType = r.get("order_type");
                o.validity = r.get("order_validity");
                o.inputChannel = r.get("input_channel", "I");
                o.qty = (long) TradeData.num(r.get("qty"));
                o.price = TradeData.num(r.get("price"));
                Map<String, String> p = data.product(o.exchange, o.product);
                o.ccy = p == null ? data.baseCcy() : p.get("ccy");
                if (isMarketType(o.orderType)) {
                    o.price = data.price(o.exchange, o.product);
                }
                o.rejectReason = check(data, o, p, o.qty, o.price);
                if (o.rejectReason != null) {
                    o.status = "REJ";
                }
                data.orders.add(o);
                s.send(Msg.ok("response", r).el("order_no", o.orderNo).el("information", "order_no=" + o.orderNo));
                notifyOrder(server, o);
                match(server, o);
                return null;
            }
        });

        server.on("order_action:Update", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Order o = data.order(s.account, r.get("order_no"));
                if (o == null || !"NEW".equals(o.status)) {
                    return Msg.reply("response", r).error("Error.OrderNotAmendable", "This order can no longer be changed.");
                }
                long qty = r.get("qty") == null ? o.qty : (long) TradeData.num(r.get("qty"));
                double price = r.get("price") == null ? o.price : TradeData.num(r.get("price"));
                String reason;
                synchronized (data) {
                    // the order's own quantity is not held against itself while checking
                    String keep = o.status;
                    o.status = "CAN";
                    reason = check(data, o, data.product(o.exchange, o.product), qty, price);
                    o.status = keep;
                }
                if (reason != null) {
                    return Msg.reply("response", r).error("Error.OrderRejected", reason);
                }
                o.qty = qty;
                o.price = price;
                o.lastAction = "Update";
                o.updatedTime = TradeData.now();
                s.send(Msg.ok("response", r).el("order_no", o.orderNo));
                notifyOrder(server, o);
                match(server, o);
                return null;
            }
        });

        server.on("order_action:Cancel", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Order o = data.order(s.account, r.get("order_no"));
                if (o == null || !o.isOpen()) {
                    return Msg.reply("response", r).error("Error.OrderNotCancellable", "This order can no longer be cancelled.");
                }
                cancel(server, o);
                return Msg.ok("response", r).el("order_no", o.orderNo);
            }
        });

        server.on("mobile_order_action:CancelAllCacc", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                List<Order> mine = new ArrayList<>();
                synchronized (data.orders) {
                    for (Order o : data.orders) {
                        if (o.account.equalsIgnoreCase(s.account) && o.isOpen()) {
                            mine.add(o);
                        }
                    }
                }
                for (Order o : mine) {
                    cancel(server, o);
                }
                return Msg.ok("response", r);
            }
        });

        Handler list = new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                boolean outstandingOnly = r.kind.equals("os_order");
                Msg.Out m = Msg.ok(r.kind + "_response", r);
                synchronized (data.orders) {
                    for (Order o : data.orders) {
                        if (o.account.equalsIgnoreCase(s.account) && (!outstandingOnly || o.isOpen())) {
                            Msg.Out e = m.child("order").els(fields(data, o));
                            if (!o.trades.isEmpty()) {
                                Msg.Out t = e.child("trades");
                                for (Map<String, String> tr : o.trades) {
                                    t.child("trade").els(tr);
                                }
                            }
                        }
                    }
                }
                return m;
            }
        };
        server.on("os_order", list);
        server.on("client_order", list);
    }

    static boolean isMarketType(String type) {
        return "M".equals(type) || "A".equals(type);
    }

    /** The reject reason, or null when the order may be queued. */
    static String check(TradeData data, Order o, Map<String, String> p, long qty, double price) {
        if (p == null) {
            return "Product not found";
        }
        long lot = (long) Math.max(1, TradeData.num(p.get("lot")));
        if (qty <= 0 || qty % lot != 0) {
            return "Quantity must be a multiple of the lot size " + lot;
        }
        if (price <= 0) {
            return "Price must be greater than zero";
        }
        if ("B".equals(o.bs)) {
            if (price * qty > data.availableCash(o.account, o.ccy) + 1e-6) {
                return "Insufficient buying power";
            }
        } else if ("S".equals(o.bs)) {
            if (qty > data.availableQty(o.account, o.exchange, o.product)) {
                return "Insufficient holdings";
            }
        } else {
            return "Invalid buy/sell flag";
        }
        return null;
    }

    /** Executes the order in full when the market price allows it. */
    static void match(TradeServer server, Order o) {
        TradeData data = server.data;
        Map<String, String> trade;
        synchronized (data) {
            if (!"NEW".equals(o.status)) {
                return;
            }
            double market = data.price(o.exchange, o.product);
            boolean fills = isMarketType(o.orderType)
                    || ("B".equals(o.bs) ? o.price >= market - 1e-9 : o.price <= market + 1e-9);
            if (!fills || market <= 0) {
                return;
            }
            // a buy fills at the lower of limit and market, a sell at the higher
            double at = isMarketType(o.orderType) ? market : "B".equals(o.bs) ? Math.min(o.price, market) : Math.max(o.price, market);
            long qty = o.qty - o.execQty;
            data.applyFill(o, qty, at);
            o.execQty += qty;
            o.execPrice = at;
            o.status = "FEX";
            o.updatedTime = TradeData.now();
            trade = new LinkedHashMap<>();
            trade.put("trade_id", o.orderNo + "-" + (o.trades.size() + 1));
            trade.put("price", TradeData.fmt(at));
            trade.put("qty", String.valueOf(qty));
            trade.put("bs_flag", o.bs);
            trade.put("exchange_code", o.exchange);
            trade.put("product_code", o.product);
            trade.put("create_time", o.updatedTime);
            trade.put("trade_date", o.updatedTime.substring(0, 10));
            o.trades.add(trade);
        }
        server.pushToAccount(o.account, Msg.message("trade_notification").els(fields(data, o)));
        notifyOrder(server, o);
    }

    static void cancel(TradeServer server, Order o) {
        synchronized (server.data) {
            o.status = "CAN";
            o.lastAction = "Cancel";
            o.updatedTime = TradeData.now();
        }
        notifyOrder(server, o);
    }

    static void notifyOrder(TradeServer server, Order o) {
        server.pushToAccount(o.account, Msg.message("order_notification").els(fields(server.data, o)));
    }

    /** The order as the app's order models read it. */
    public static Map<String, String> fields(TradeData data, Order o) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("order_no", o.orderNo);
        f.put("client_acc_code", o.account);
        f.put("exchange_code", o.exchange);
        f.put("product_code", o.product);
        f.put("bs_flag", o.bs);
        f.put("order_type", o.orderType);
        f.put("price", TradeData.fmt(o.price));
        f.put("qty", String.valueOf(o.qty));
        f.put("exec_qty", String.valueOf(o.execQty));
        f.put("outstand_qty", String.valueOf(o.outstanding()));
        f.put("exec_price", o.execQty > 0 ? TradeData.fmt(o.execPrice) : null);
        f.put("exec_amt", o.execQty > 0 ? TradeData.fmt(o.execPrice * o.execQty) : null);
        f.put("order_status", o.status);
        f.put("reject_reason", o.rejectReason);
        f.put("order_validity", o.validity);
        f.put("ccy", o.ccy);
        f.put("input_channel", o.inputChannel);
        f.put("last_order_action_code", o.lastAction);
        f.put("create_time", o.createTime);
        f.put("updated_time", o.updatedTime);
        f.put("last_timestamp", o.updatedTime);
        return f;
    }
}
