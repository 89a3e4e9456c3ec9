package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to device_unregister. Only the base fields are read.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class device_unregister_response extends XMLApiResponseMessage {
}
