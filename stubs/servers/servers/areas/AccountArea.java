// Replacement-server code (test scope): portfolio, cash balances, deposits and withdrawals.
//   cash: account=..; ccy=..; amt=..            (opening balances)
//   position: account=..; exchange=..; product=..; qty=..; avg_cost=..
//   limit: account=..; code=..; value=..        (e.g. the credit limit named by user_setting CreditLimitCode)
//   client_bank: account=..; ccy=..; payee_bank_code=..; payee_bank_acc=..
//   cash_move: account=..; tran_type=Deposit|Withdraw; ccy=..; amount=..; status=Y|N; create_time=..
// The portfolio values each position at the current price and converts to the base currency with
// the currency rates; buying power is available cash plus the margin value of the holdings.
// The previous day's buying power is worked out the same way at the day's start: the opening
// cash and position records, before the day's orders and fills, with the holdings at their
// previous close.
// A withdrawal may not exceed the available cash of its currency; deposits and withdrawals change
// the balance at once and are listed by cash_io (withdrawals with a negative amount).
package servers.areas;

import java.util.LinkedHashMap;
import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeData;
import servers.TradeServer;

public final class AccountArea implements Area {

    @Override
    public void register(final TradeServer server) {
        final TradeData data = server.data;
        for (Map<String, String> m : data.records("cash_move")) {
            Map<String, String> c = new LinkedHashMap<>(m);
            c.put("id", data.nextCashId());
            data.cashMoves.add(c);
        }

        server.on("portfolio", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                return denied != null ? denied : portfolio(data, s.account, r);
            }
        });

        server.on("show_ccy_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                String ccy = r.get("ccy", data.baseCcy());
                return Msg.ok("show_ccy_enq_response", r).el("ccy", ccy)
                        .el("ledger_bal", TradeData.fmt(data.cash(s.account, ccy)))
                        .el("max_withdrawal_bal", TradeData.fmt(Math.max(0, data.availableCash(s.account, ccy))));
            }
        });

        server.on("cash_io", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                Msg.Out m = Msg.ok("cash_io_response", r);
                synchronized (data.cashMoves) {
                    for (Map<String, String> c : data.cashMoves) {
                        if (s.account.equalsIgnoreCase(c.get("account"))) {
                            m.child("cash").els(c, "account");
                        }
                    }
                }
                return m;
            }
        });

        server.on("cash_out", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                String ccy = r.get("ccy", data.baseCcy());
                double amount = TradeData.num(r.get("amount"));
                if (amount <= 0) {
                    return Msg.reply("response", r).error("Error.InvalidAmount", "Please enter an amount greater than zero.");
                }
                if (amount > data.availableCash(s.account, ccy) + 1e-6) {
                    return Msg.reply("response", r).error("Error.InsufficientFund", "The amount exceeds the maximum withdrawal.");
                }
                data.addCash(s.account, ccy, -amount);
                record(data, s.account, "Withdraw", ccy, -amount);
                return Msg.ok("response", r);
            }
        });

        server.on("cash_in", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out denied = LoginArea.needLogin(s, r);
                if (denied != null) {
                    return denied;
                }
                String ccy = r.get("ccy", data.baseCcy());
                double amount = TradeData.num(r.get("amount"));
                if (amount <= 0) {
                    return Msg.reply("response", r).error("Error.InvalidAmount", "Please enter an amount greater than zero.");
                }
                data.addCash(s.account, ccy, amount);
                record(data, s.account, "Deposit", ccy, amount);
                return Msg.ok("response", r);
            }
        });

        server.on("client_bank_acc", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("client_bank_acc_response", r);
                Msg.Out accs = m.child("bank_accs");
                for (Map<String, String> b : data.where("client_bank", "account", String.valueOf(s.account))) {
                    accs.child("bank_acc").els(b, "account");
                }
                return m;
            }
        });
    }

    static void record(TradeData data, String account, String type, String ccy, double amount) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("account", account);
        c.put("id", data.nextCashId());
        c.put("tran_type", type);
        c.put("ccy", ccy);
        c.put("amount", TradeData.fmt(amount));
        c.put("status", "Y");
        c.put("create_time", TradeData.now());
        data.cashMoves.add(c);
    }

    public static Msg.Out portfolio(TradeData data, String account, Msg.Req r) {
        Msg.Out m = Msg.ok("portfolio_response", r).el("client_acc_code", account);
        double mvBase = 0, marginBase = 0, plBase = 0, cashBase = 0, availBase = 0, osBuyBase = 0;
        Msg.Out pos = m.child("product_pos");
        for (Map<String, String> p : data.positionsOf(account)) {
            long qty = (long) TradeData.num(p.get("qty"));
            if (qty == 0 && !"Y".equals(r.get("show_zero_qty"))) {
                continue;
            }
            Map<String, String> prod = data.product(p.get("exchange"), p.get("product"));
            String ccy = prod == null ? data.baseCcy() : prod.get("ccy");
            double px = data.price(p.get("exchange"), p.get("product"));
            double avg = TradeData.num(p.get("avg_cost"));
            double rate = data.rate(ccy);
            double mv = px * qty;
            double pl = (px - avg) * qty;
            double marginRatio = marginRatio(prod);
            mvBase += mv * rate;
            plBase += pl * rate;
            marginBase += mv * marginRatio * rate;
            long availSell = data.availableQty(account, p.get("exchange"), p.get("product"));
            pos.child("product").el("exchange_code", p.get("exchange")).el("product_code", p.get("product"))
                    .el("product_name", prod == null ? p.get("product") : prod.get("name")).el("ccy", ccy)
                    .el("qty", String.valueOf(qty)).el("prev_qty", String.valueOf(qty)).el("avail_qty", String.valueOf(qty))
                    .el("avail_sell_qty", String.valueOf(availSell)).el("os_sell_qty", String.valueOf(qty - availSell))
                    .el("avg_cost", TradeData.fmt(avg)).el("price", TradeData.fmt(px)).el("mv", TradeData.fmt(mv))
                    .el("pl", TradeData.fmt(pl)).el("rate", TradeData.fmt(rate))
                    .el("loan_percent", TradeData.fmt(marginRatio * 100));
        }
        Msg.Out cashPos = m.child("cash_pos");
        for (String ccy : data.currenciesOf(account)) {
            double amt = data.cash(account, ccy);
            double rate = data.rate(ccy);
            cashBase += amt * rate;
            availBase += data.availableCash(account, ccy) * rate;
            osBuyBase += (amt - data.availableCash(account, ccy)) * rate;
            cashPos.child("cash").el("ccy", ccy).el("amt", TradeData.fmt(amt));
        }
        Msg.Out limits = m.child("limits");
        for (Map<String, String> l : data.where("limit", "account", account)) {
            limits.child("limit").el("limit_code", l.get("code")).el("limit_value", l.get("value"));
        }
        double buyingPower = availBase + marginBase, prevBuyingPower = 0;
        for (Map<String, String> c : data.where("cash", "account", account)) {
            prevBuyingPower += TradeData.num(c.get("amt")) * data.rate(c.get("ccy"));
        }
        for (Map<String, String> p : data.where("position", "account", account)) {
            Map<String, String> prod = data.product(p.get("exchange"), p.get("product"));
            if (prod != null) {
                prevBuyingPower += TradeData.num(p.get("qty")) * TradeData.num(prod.get("prev_close")) * marginRatio(prod)
                        * data.rate(prod.get("ccy"));
            }
        }
        return m.el("total_cash", TradeData.fmt(cashBase)).el("total_avail_cash", TradeData.fmt(availBase))
                .el("total_mkt_value", TradeData.fmt(mvBase)).el("total_margin_value", TradeData.fmt(marginBase))
                .el("os_buy", TradeData.fmt(osBuyBase)).el("used_pp", TradeData.fmt(osBuyBase))
                .el("avail_pp", TradeData.fmt(buyingPower)).el("avail_pp_e", TradeData.fmt(buyingPower))
                .el("avail_prev_pp", TradeData.fmt(prevBuyingPower))
                .el("avail_limit_e", TradeData.fmt(buyingPower)).el("pl", TradeData.fmt(plBase))
                .el("worse_init_margin_req", "0").el("worse_margin_req", "0");
    }

    private static double marginRatio(Map<String, String> prod) {
        return prod == null || prod.get("margin") == null ? 0.5 : TradeData.num(prod.get("margin"));
    }
}
