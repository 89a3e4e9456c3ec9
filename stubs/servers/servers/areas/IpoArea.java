// Replacement-server code (test scope): IPOs.
//   ipo: id=EX:CODE; exchange_code=..; product_code=..; name=..; eipo=Y; ccy=..; ... (the fields of the app's ipo model)
//   ipo_qty: id=EX:CODE:<n>; qty=..; amount=..   (the quantities that may be applied for and what each costs)
// An application must name an open IPO and one of its quantities, may be made once per IPO, and
// holds its amount (less the loan part, plus the loan's interest and the charges, to the cent) from the cash of the IPO's currency until it is cancelled.
package servers.areas;

import java.util.LinkedHashMap;
import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeData;
import servers.TradeServer;

public final class IpoArea implements Area {

    @Override
    public void register(final TradeServer server) {
        final TradeData data = server.data;

        server.on("ipo_master", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("ipo_master_response", r);
                for (Map<String, String> ipo : data.records("ipo")) {
                    m.child("ipo").els(ipo);
                }
                for (Map<String, String> q : data.records("ipo_qty")) {
                    m.child("ipo_qty").els(q);
                }
                return m;
            }
        });

        server.on("ipo_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Msg.Out m = Msg.ok("ipo_enq_response", r);
                synchronized (data.ipoApplications) {
                    for (Map<String, String> a : data.ipoApplications) {
                        if (s.account.equalsIgnoreCase(a.get("account"))) {
                            m.child("application").els(a, "account");
                        }
                    }
                }
                return m;
            }
        });

        server.on("ipo_add", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                String ex = r.get("exchange_code"), code = r.get("product_code");
                Map<String, String> ipo = data.first("ipo", "exchange_code", String.valueOf(ex), "product_code", String.valueOf(code));
                if (ipo == null) {
                    return Msg.reply("response", r).error("Error.IpoNotFound", "This IPO is not open for application.");
                }
                if (application(data, s.account, ex, code) != null) {
                    return Msg.reply("response", r).error("Error.IpoDuplicate", "You have already applied for this IPO.");
                }
                Map<String, String> qty = null;
                for (Map<String, String> q : data.records("ipo_qty")) {
                    if (String.valueOf(q.get("id")).contains(ex + ":" + code)
                            && TradeData.num(q.get("qty")) == TradeData.num(r.get("qty"))) {
                        qty = q;
                    }
                }
                if (qty == null) {
                    return Msg.reply("response", r).error("Error.IpoQty", "Please choose one of the quantities offered.");
                }
                double amount = TradeData.num(qty.get("amount"));
                double loanRatio = TradeData.num(r.get("loan_ratio", "0"));
                double loan = amount * loanRatio / (loanRatio > 1 ? 100 : 1);
                // as the app's application screen works them out: interest on the loan for the IPO's
                // interest days, and the loan charge on top of the charge when there is a loan
                double interest = TradeData.num(ipo.get("interest_day")) / 365 * loan * TradeData.num(ipo.get("interest_rate")) / 100;
                double charge = "Y".equals(ipo.get("waive_web_charge")) ? 0
                        : TradeData.num(ipo.get("charge")) + (loan > 0 ? TradeData.num(ipo.get("loan_charge")) : 0);
                double pay = Math.round((amount - loan + interest + charge) * 100) / 100.0;
                String ccy = ipo.containsKey("ccy") ? ipo.get("ccy") : data.baseCcy();
                if (pay > data.availableCash(s.account, ccy) + 1e-6) {
                    return Msg.reply("response", r).error("Error.InsufficientFund", "Insufficient cash for this application.");
                }
                data.addCash(s.account, ccy, -pay);
                Map<String, String> a = new LinkedHashMap<>();
                a.put("account", s.account);
                a.put("exchange_code", ex);
                a.put("product_code", code);
                a.put("name", ipo.get("name"));
                a.put("qty", qty.get("qty"));
                a.put("amount", TradeData.fmt(amount));
                a.put("loan_amt", TradeData.fmt(loan));
                a.put("interest", TradeData.fmt(Math.round(interest * 100) / 100.0));
                a.put("charge", TradeData.fmt(charge));
                a.put("create_time", TradeData.now());
                a.put("web_cancel", ipo.get("allow_web_cancel"));
                a.put("paid", TradeData.fmt(pay));
                a.put("ccy", ccy);
                data.ipoApplications.add(a);
                return Msg.ok("response", r);
            }
        });

        server.on("ipo_cancel", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Map<String, String> a = application(data, s.account, r.get("exchange_code"), r.get("product_code"));
                if (a == null) {
                    return Msg.reply("response", r).error("Error.IpoNotFound", "There is no application to cancel.");
                }
                data.ipoApplications.remove(a);
                data.addCash(s.account, a.get("ccy"), TradeData.num(a.get("paid")));
                return Msg.ok("response", r);
            }
        });
    }

    static Map<String, String> application(TradeData data, String account, String ex, String code) {
        synchronized (data.ipoApplications) {
            for (Map<String, String> a : data.ipoApplications) {
                if (account.equalsIgnoreCase(a.get("account")) && String.valueOf(ex).equals(a.get("exchange_code"))
                        && String.valueOf(code).equals(a.get("product_code"))) {
                    return a;
                }
            }
        }
        return null;
    }
}
