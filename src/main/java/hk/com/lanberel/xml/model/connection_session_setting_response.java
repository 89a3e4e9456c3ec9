package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * First message of a trade connection: the server key checked against the bundled hash, the key for site_device_id and the site id.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class connection_session_setting_response extends XMLApiResponseMessage {

    public String PubKey;
    public String ConnectionKey;
    public String SiteID;
}
