package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to device_client_auth. Only the base fields are read.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class device_client_auth_response extends XMLApiResponseMessage {
}
