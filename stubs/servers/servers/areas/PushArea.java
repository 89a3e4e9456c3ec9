// Replacement-server code (test scope): push_device_register. The token the app registers is kept
// per account as a "push_token" record (account, token) of the running data set.
package servers.areas;

import java.util.LinkedHashMap;
import java.util.Map;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeServer;

public final class PushArea implements Area {

    @Override
    public void register(final TradeServer server) {
        server.on("push_device_register", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> rec = new LinkedHashMap<>();
                rec.put("account", r.get("client_acc_code"));
                rec.put("token", r.get("push_token"));
                server.data.add("push_token", rec);
                return Msg.ok("push_device_register_response", r);
            }
        });
    }
}
