package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Generic reply that carries only the base fields (status, error, message_prompt...).
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class response extends XMLApiResponseMessage {
}
