// Replacement-server code (test scope): one area's request handlers. Each area registers its own
// kinds with server.on(kind, handler) in its own file, a class named *Area in package servers.areas
// (Areas finds it; no other file needs editing).
package servers;

public interface Area {
    void register(TradeServer server);
}
