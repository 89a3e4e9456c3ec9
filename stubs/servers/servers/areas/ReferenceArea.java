// Replacement-server code (test scope): reference data from the data file: exchanges and their
// order types, currencies, the broker's bank accounts, product groups, products, quotes, holidays,
// account remarks, managed accounts, fund/bond lists.
//   exchange: code=..; order_types=L,EL,..; default_order_type=..; holiday_count=..
//   currency: ccy=..; rate=<to base>; base=Y
//   bank: ccy=..; bank_name=..; bank_acc=..; bank_code=..
//   pg: exchange_code=..; pg_code=..; eng_name=..; big5_name=..; gb_name=..
//   product: exchange=..; code=..; name=..; names=eng|tc|sc; ccy=..; lot=..; price=..; prev_close=..; tick=..;
//            group=..; contract_month=..; expiry_date=..; type=..
//   remark: account=..; remark_code=..; remark=..
//   day: exchange=..; code=..; open=..; volume=..; turnover=..; bid_queue=broker:lots|..; ask_queue=.. (the day so far, 5 levels)
//   fundhouse / fund / bond_issuer / bond: the item fields of the app's models
package servers.areas;

import java.util.Locale;
import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeData;
import servers.TradeServer;

public final class ReferenceArea implements Area {

    @Override
    public void register(final TradeServer server) {
        final TradeData data = server.data;

        server.on("exchange_master", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("exchange_master_response", r);
                for (Map<String, String> ex : data.records("exchange")) {
                    Msg.Out e = m.child("exchange").el("exchange_code", ex.get("code"));
                    Msg.Out types = e.child("ordertypes");
                    for (String t : String.valueOf(ex.get("order_types")).split(",")) {
                        types.child("order_type").el("ordertype", t.trim()).el("internet_enabled", "Y")
                                .el("default_order_type", t.trim().equals(ex.get("default_order_type")) ? "Y" : "N");
                    }
                }
                return m;
            }
        });

        server.on("ccy_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("ccy_enq_response", r);
                for (Map<String, String> c : data.records("currency")) {
                    m.child("currency").el("ccy", c.get("ccy")).el("rate", c.get("rate"))
                            .el("base_ccy", "Y".equals(c.get("base")) ? "Y" : "N");
                }
                return m;
            }
        });

        server.on("bank_master", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("bank_master_response", r);
                for (Map<String, String> b : data.records("bank")) {
                    m.child("bank").els(b);
                }
                return m;
            }
        });

        Handler pgList = new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok(r.kind + "_response", r);
                for (Map<String, String> pg : data.records("pg")) {
                    m.child("pg").els(pg);
                }
                return m;
            }
        };
        server.on("pg_list", pgList);
        server.on("pg_list_tradable", pgList);

        server.on("product_master", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("product_master_response", r);
                for (Map<String, String> p : data.where("product", "exchange", r.get("exchange_code", ""))) {
                    m.child("product").el("status", "A").el("product_code", p.get("code")).el("exchange_code", p.get("exchange"))
                            .el("name", p.get("name")).el("lot_size", p.get("lot")).el("ccy", p.get("ccy"))
                            .el("product_group", p.get("group")).el("contract_month", p.get("contract_month"))
                            .el("expiry_date", p.get("expiry_date")).el("product_type", p.get("type")).el("product_sub_type", p.get("sub_type"))
                            .el("decimal_denom", p.get("decimal_denom")).el("contract_size", p.get("contract_size"));
                }
                return m;
            }
        });

        server.on("product_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String kw = r.get("search_keyword", "").toUpperCase(Locale.ENGLISH);
                String ex = r.get("exchange_code");
                Msg.Out m = Msg.ok("product_enq_response", r).el("search_keyword", r.get("search_keyword"));
                for (Map<String, String> p : data.records("product")) {
                    String names = (p.get("code") + "|" + p.get("name") + "|" + p.get("names")).toUpperCase(Locale.ENGLISH);
                    if ((ex == null || ex.equals(p.get("exchange"))) && names.contains(kw)) {
                        m.child("product").el("product_code", p.get("code")).el("name", p.get("name"))
                                .el("exchange_code", p.get("exchange"));
                    }
                }
                return m;
            }
        });

        server.on("product_expiry_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                // products the data file marks expired=Y among those asked about
                Msg.Out m = Msg.ok("product_expiry_enq_response", r);
                for (String id : r.get("product_ids", "").split(",")) {
                    String[] p = id.split(":");
                    Map<String, String> prod = p.length == 2 ? data.product(p[0], p[1]) : null;
                    if (prod != null && "Y".equals(prod.get("expired"))) {
                        m.child("product").el("product_code", p[1]).el("exchange_code", p[0]);
                    }
                }
                return m;
            }
        });

        server.on("product_info_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> p = data.product(r.get("exchange_code"), r.get("product_code"));
                if (p == null) {
                    return Msg.reply("product_info_enq_response", r).error("Error.ProductNotFound", "Product not found.");
                }
                return Msg.ok("product_info_enq_response", r).el("exchange_code", p.get("exchange")).el("product_code", p.get("code"));
            }
        });

        server.on("mg_quote_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> p = data.product(r.get("exchange_code"), r.get("product_code"));
                if (p == null) {
                    return Msg.reply("mg_quote_enq_response", r).error("Error.ProductNotFound", "Product not found.");
                }
                double px = data.price(p.get("exchange"), p.get("code"));
                double tick = TradeData.num(p.get("tick"));
                // the day's figures and best queues as the price server streams them (its "day" record and trades)
                Map<String, String> q = data.first("day", "exchange", p.get("exchange"), "code", p.get("code"));
                double[] day = data.day(p.get("exchange"), p.get("code"));
                return Msg.ok("mg_quote_enq_response", r).el("exchange_code", p.get("exchange")).el("product_code", p.get("code"))
                        .el("name", p.get("name")).el("full_name", p.get("name")).el("lot_size", p.get("lot"))
                        .el("nominal", TradeData.fmt(px)).el("prev_close", p.get("prev_close"))
                        .el("day_open", day == null ? null : TradeData.fmt(day[0]))
                        .el("day_high", day == null ? null : TradeData.fmt(day[1]))
                        .el("day_low", day == null ? null : TradeData.fmt(day[2]))
                        .el("bid", TradeData.fmt(px - tick)).el("ask", TradeData.fmt(px))
                        .el("bid_volume", q == null ? null : best(q.get("bid_queue"), p.get("lot")))
                        .el("ask_volume", q == null ? null : best(q.get("ask_queue"), p.get("lot")))
                        .el("day_volume", day == null ? null : TradeData.fmt(day[3]))
                        .el("day_turnover", day == null ? null : TradeData.fmt(day[4])).el("updated", TradeData.now());
            }
        });

        server.on("exchange_holiday_count", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("exchange_holiday_count_response", r).el("day_offset", r.get("day_offset"));
                for (Map<String, String> ex : data.records("exchange")) {
                    m.child("exchange").el("exchange_code", ex.get("code"))
                            .el("holiday_count", ex.containsKey("holiday_count") ? ex.get("holiday_count") : "0");
                }
                return m;
            }
        });

        server.on("cacc_remark_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("cacc_remark_enq_response", r);
                for (Map<String, String> rm : data.where("remark", "account", r.get("client_acc_code", String.valueOf(s.account)))) {
                    m.child("remark_detail").el("remark_code", rm.get("remark_code")).el("remark", rm.get("remark"));
                }
                return m;
            }
        });

        server.on("managed_client_acc_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String kw = r.get("search_keyword", "").toUpperCase(Locale.ENGLISH);
                Msg.Out m = Msg.ok("managed_client_acc_enq_response", r).el("search_keyword", r.get("search_keyword"));
                for (Map<String, String> a : data.records("account")) {
                    if ((a.get("code") + " " + a.get("name")).toUpperCase(Locale.ENGLISH).contains(kw)) {
                        m.child("item").el("id", a.get("code")).el("title", a.get("code") + " " + a.get("name")).el("value", a.get("code"));
                    }
                }
                return m;
            }
        });

        for (final String[] list : new String[][]{{"fundhouse_enq", "fundhouse"}, {"fund_enq", "fund"},
                {"bond_issuer_enq", "bond_issuer"}, {"bond_enq", "bond"}}) {
            server.on(list[0], new Handler() {
                @Override
                public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                    Msg.Out m = Msg.ok(list[0] + "_response", r);
                    for (Map<String, String> it : data.records(list[1])) {
                        m.child("item").els(it);
                    }
                    return m;
                }
            });
        }
    }

    /** The volume of the best level of a "broker:lots|..." queue. */
    static String best(String queue, String lot) {
        return TradeData.fmt(TradeData.num(queue.split("\\|")[0].split(":")[1]) * TradeData.num(lot));
    }
}
