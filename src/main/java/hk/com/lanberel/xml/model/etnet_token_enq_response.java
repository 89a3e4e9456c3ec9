package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to etnet_token_enq. Only the base fields are read.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class etnet_token_enq_response extends XMLApiResponseMessage {
}
