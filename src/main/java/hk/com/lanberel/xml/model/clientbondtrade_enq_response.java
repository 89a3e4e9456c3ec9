package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The client bond trades. Only the base fields are read.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class clientbondtrade_enq_response extends XMLApiResponseMessage {
}
