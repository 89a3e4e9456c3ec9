// Replacement-server code (test scope): answers one kind of trade request. The returned message is
// sent to the session (null sends nothing); more can be pushed through the session or the server.
package servers;

public interface Handler {
    Msg.Out handle(TradeServer.Session session, Msg.Req req) throws Exception;
}
