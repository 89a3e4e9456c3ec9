/*
 * Empty result type returned by the connection's response-parsing and error-reply hooks.
 */
package hk.com.lanberel.net;

public final class MessageResult {
}
