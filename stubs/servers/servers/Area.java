// Replacement-server code (test scope): one area's request handlers. Each area registers its own
// kinds with server.on(kind, handler) in its own file; Areas lists them, one line each.
package servers;

public interface Area {
    void register(TradeServer server);
}
