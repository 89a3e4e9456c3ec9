// Replacement-server code (test scope): price_quote_info_enq, the market-data vendor logins of the
// logged-in account, from the data file's records
//   dzhi: account=..; login=..; password=..; broker=..; conn_info=<login page URL>; mob_conn_info=mpricehost=..,mpriceport=..
// (DZHI for HKEX; the login page is stubservers.DzhiHttpServer's). Accounts without one get an empty list.
package servers.areas;

import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeServer;

public final class DzhiArea implements Area {

    @Override
    public void register(final TradeServer server) {
        server.on("price_quote_info_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Msg.Out m = Msg.ok("price_quote_info_enq_response", r);
                Msg.Out methods = m.child("iv_access_methods");
                for (Map<String, String> d : server.data.where("dzhi", "account", String.valueOf(s.account))) {
                    methods.child("method").el("md_brokercode", d.get("broker")).el("md_ivcode", "DZHI")
                            .el("md_exchange_code", "HKEX").el("md_iv_conn_info", d.get("conn_info"))
                            .el("md_mob_conn_info", d.get("mob_conn_info")).el("md_offset_time", "0")
                            .el("md_login", d.get("login")).el("md_password", d.get("password"));
                }
                return m;
            }
        });
    }
}
