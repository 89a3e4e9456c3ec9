package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to a client_auth_session request; it only triggers the market-data login. Only the base fields are read.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_auth_session_response extends XMLApiResponseMessage {
}
